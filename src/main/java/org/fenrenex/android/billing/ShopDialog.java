/*
 * Builds a shop dialog with one row per game product and keeps each row's status display in step
 * with the application's bought state. The constructor builds every row once and stores it in a
 * map keyed by product id. updateItems walks the same product list and shows exactly one of four
 * stacked status views per row: bought sign, buy button, spinner or coming-soon sign. A single
 * onClick handles every control. Close dismisses, update-all asks for confirmation before
 * restoring transactions, and other views are dispatched by tag type: a product tag starts a
 * purchase and a String tag opens that product's help.
 */
package org.fenrenex.android.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.FenreNexAlertDialog;
import org.fenrenex.android.view.HelpDialog;

public class ShopDialog extends Dialog implements View.OnClickListener {
	private final GamePlayActivity activity;

	private final Button updateAllButton;

	private final Button closeButton;

	/**
	 * Captured once in the constructor. updateItems iterates this same list, so every product it
	 * visits has a row in productViews.
	 */
	private final List<G4AProduct> products;

	/**
	 * Row view per product id, used by updateItems to find a row's status views. If two products
	 * share an id, the later put replaces the earlier row, so only the last row with that id gets
	 * its visibility updated.
	 */
	private final Map<String, View> productViews;

	public ShopDialog(GamePlayActivity activity) {
		super(activity, android.R.style.Theme_Panel);
		
		
		this.activity = activity;

		// Must run before the findViewById calls below, which search this inflated layout and
		// would otherwise find nothing.
		setContentView(R.layout.g4a_shop_dialog);

		updateAllButton = (Button) findViewById(R.id.g4a_shopDialogUpdateAll);
		updateAllButton.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.g4a_shopDialogContent);

		this.products = activity.getGameApplication().createProductList();

		productViews = new HashMap<String, View>();

		for (G4AProduct product : products) {
			View productView = createProductView(product);
			contentLayout.addView(productView);
			productViews.put(product.getProductId(), productView);
		}

		// New ImageView, ImageButton and ProgressBar views start visible, so without this first
		// pass all four status views of a row would show on top of each other.
		updateItems();
	}

	/**
	 * Row layout, left to right: icon, a text column, a FrameLayout stacking the four status
	 * views, and an info button. Purchases can start from two places: the text column and the buy
	 * button both carry the product as tag. The info button carries the product id String, so
	 * onClick opens help instead.
	 */
	private View createProductView(G4AProduct product) {
		Context context = getContext();
		Resources resources = context.getResources();
		final LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);

		ImageView iconView = new ImageView(context);
		iconView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iconView.setImageDrawable(product.getIcon());

		row.addView(iconView);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives the text column all horizontal space left after the icon,
        // status frame and info button.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        textLayout.setClickable(true);
        textLayout.setTag(product);
        // Coming-soon products get no listener here, so tapping their text does nothing. Their buy
        // button still has a listener but is kept invisible by updateItems.
        if(!product.isComingSoon()) {
        	textLayout.setOnClickListener(this);
        }

        TextView titleText = new TextView(context);
        titleText.setText(product.getTitle());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.g4a_shopDialogProductTitleSize));
        titleText.setTextColor(resources.getColor(R.color.g4a_shopDialogProductTitleColor));
        titleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textLayout.addView(titleText);

        TextView descriptionText = new TextView(context);
        descriptionText.setText(product.getDescription());
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.g4a_shopDialogProductDescriptionSize));
        descriptionText.setTextColor(resources.getColor(R.color.g4a_shopDialogProductDescriptionColor));
        descriptionText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textLayout.addView(descriptionText);

        row.addView(textLayout);
        
        FrameLayout buttonLayout = new FrameLayout(context);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        
        ImageView boughtSign = new ImageView(context);
        boughtSign.setImageResource(R.drawable.g4a_bought);
        boughtSign.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // This id and the next three are what updateItems looks up with findViewById. The lookup
        // runs on a single row, so reusing the same ids in every row does not clash.
        boughtSign.setId(R.id.g4a_shopDialogBought);
        buttonLayout.addView(boughtSign);
 
        ImageButton buyButton = new ImageButton(context);
        buyButton.setBackgroundResource(R.drawable.g4a_button_shopping);
        FrameLayout.LayoutParams buyParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buyParams.gravity = Gravity.CENTER;
        // Padding is in raw pixels, not density-independent units.
        buyButton.setPadding(20, 0, 20, 0);
        buyButton.setLayoutParams(buyParams);
        buyButton.setId(R.id.g4a_shopDialogBuy);
        buttonLayout.addView(buyButton);
        buyButton.setTag(product);
        buyButton.setOnClickListener(this);
       
        ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        pb.setIndeterminate(true);
        FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;
        pb.setLayoutParams(pbParams);
        pb.setId(R.id.g4a_shopDialogProcessing);
        buttonLayout.addView(pb);
        
        ImageView comingSoonSign = new ImageView(context);
        comingSoonSign.setImageResource(R.drawable.g4a_coming_soon);
        FrameLayout.LayoutParams css = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        css.gravity = Gravity.CENTER;
        comingSoonSign.setLayoutParams(css);
        comingSoonSign.setId(R.id.g4a_shopDialogComingSoon);
        buttonLayout.addView(comingSoonSign);

        row.addView(buttonLayout);

        ImageButton infoButton = new ImageButton(context);
        infoButton.setBackgroundResource(R.drawable.g4a_button_info);
        infoButton.setOnClickListener(this);
        infoButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));        
        infoButton.setTag(product.getProductId());

        row.addView(infoButton);

		row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		return row;
	}

	/**
	 * Visibility rules per product: coming soon wins over bought and shows only the coming-soon
	 * sign. A bought product shows the bought sign. Any other product shows the buy button. The
	 * spinner is hidden in all three cases.
	 */
	public void updateItems() {
		// Assumes the application object is a GameApplication; the cast throws otherwise.
		GameApplication gameApplication = (GameApplication) getContext()
				.getApplicationContext();

		for (G4AProduct product : products) {
			View productView = productViews.get(product.getProductId());
			View boughtSign = productView.findViewById(R.id.g4a_shopDialogBought);
			View buyButton = productView.findViewById(R.id.g4a_shopDialogBuy);
			View progressBar = productView.findViewById(R.id.g4a_shopDialogProcessing);
			View comingSoonSign = productView.findViewById(R.id.g4a_shopDialogComingSoon);
			
			if(product.isComingSoon()) {
				boughtSign.setVisibility(View.INVISIBLE);
				buyButton.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				comingSoonSign.setVisibility(View.VISIBLE);
			} else	{				    
				if(gameApplication.isBought(product.getProductId())) {
						boughtSign.setVisibility(View.VISIBLE);
						buyButton.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
						// GONE rather than INVISIBLE takes the coming-soon sign out of the frame's
						// measurement, so the frame is sized by the remaining children only.
						comingSoonSign.setVisibility(View.GONE);
				} else {
						boughtSign.setVisibility(View.INVISIBLE);
						buyButton.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
						comingSoonSign.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			dismiss();
			return;
		}

		if (view == updateAllButton) {
			FenreNexAlertDialog dialog = new FenreNexAlertDialog(activity, 2);
			dialog.setTitle(R.string.g4a_shopDialogUpdateAllTitle);
			dialog.setMessage(R.string.g4a_shopDialogUpdateAllMessage);
			dialog.setButtonText(0, R.string.g4a_shopDialogUpdateAll);
			dialog.setButtonText(1, R.string.g4a_cancelButton);
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Only id 0 triggers the restore. Index 0 is also the slot labelled with the
					// update-all text above, and cancel at 1 just closes.
					if (id == 0) {
						doUpdateAll();
					}
				}
			});
			dialog.show();
		}

		Object tag = view.getTag();

		if (tag != null) {
			if (tag instanceof G4AProduct) {
				G4AProduct product = (G4AProduct) tag;
				activity.startBuy(product.getProductId());
			} else if (tag instanceof String) {
				String productId = (String) tag;
				showHelp(productId);
			}
		}

	}

	/**
	 * Delegates to the activity. Any change in bought state reaches the rows only when updateItems
	 * runs again.
	 */
	void doUpdateAll() {
		activity.restoreShopTransactions();

	}

	/**
	 * Both keys are derived from the product id. For an id "levels", the title string is looked up
	 * by name as "g4a_product_levels" and the help page key is "product_levels".
	 */
	private void showHelp(String productId) {
		HelpDialog hd = new HelpDialog(activity);
		Resources resources = activity.getResources();
		
		String productName = new ResourceLoader(activity).getString("g4a_product_"+productId);
		
		hd.showHelp(resources.getString(R.string.g4a_shopDialogProductHelpTitle,
				productName), "product_" + productId);

		hd.show();

	}

}
