/*
 * Robolectric tests that start the game app through AppDriver and MenuApp, use one entry of the
 * in-game menu each, and check what it leaves behind: dialogs, table sizes, stored preferences,
 * drawn pixels, log lines and started activities. Before each test GameSeed gets a Random with a
 * fixed seed, so the cards dealt, and with them the hint moves, hands and pay-off piles the tests
 * read, are the same on every run. Most steps follow one order: act on a view found by id or by
 * child position, then let the app idle for a stretch of its clock so animations and posted work
 * finish before the asserts read the state. Purchases are recorded with
 * BillingClient.recordTestPurchase before start to unlock the hint and the time machine; without
 * them those entries open the shop instead. Several helpers reach views by child index, so they
 * depend on the order of views in the layouts.
 */
package org.fenrenex.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Random;

import org.fenrenex.android.R;
import org.fenrenex.android.billing.ShopDialog;
import org.fenrenex.android.games.spite.AndroidSpiteViewer;
import org.fenrenex.android.games.spite.SpiteTable;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.option.SettingsDialog;
import org.fenrenex.android.play.AppDriver;
import org.fenrenex.android.play.HintView;
import org.fenrenex.android.rating.EndGameDialog;
import org.fenrenex.android.rating.EndMatchDialog;
import org.fenrenex.android.rating.RatingDialog;
import org.fenrenex.android.report.ReplayActivity;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.option.ListOptionEditor;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.SpiteVariant;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.android.billingclient.api.BillingClient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The jobs of the in-game menu, each driven from the app's start: settings, ratings, hint, time
 * machine, shop, ads, info; and the purchase checks.
 */
@RunWith(RobolectricTestRunner.class)
// The sprite manager times its animations with System.currentTimeMillis; instrumented, it reads
// Robolectric's clock, so the games run as fast as the test lets the clock advance.
@Config(instrumentedPackages = "org.fenrenex.android.sprite")
public class MenuTest {

    /**
     * The fixed seed must be in place before start() deals, which is why this runs before each
     * test rather than inside it.
     */
    @Before
    public void dealTheSameCards() {
        GameSeed.initRandomGenerator(new Random(1));
    }

    /**
     * Runs after each test, so the fixed generator set in dealTheSameCards stays inside one test
     * only.
     */
    @After
    public void dealRandomCards() {
        GameSeed.initRandomGenerator(null);
    }

    /**
     * The Robolectric application is the context for the shared preferences and test purchases the
     * tests write and read.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The driver is already playing when wrapped; idling 1000 ms of the app's clock lets the first
     * deal settle before any menu is opened.
     */
    private static MenuApp start() {
        MenuApp app = new MenuApp(new AppDriver().startPlaying());
        app.app.idle(1000);
        return app;
    }

    /**
     * The options panel's first child is the editor; each row of the editor holds a label and, at
     * index 1, the spinner, so row 0 is the first option. A change in that layout breaks every
     * caller.
     */
    private static Spinner spinner(FenreNexDialog dialog, int row) {
        ViewGroup editor = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.g4a_gameOptionsPanel)).getChildAt(0);
        return (Spinner) ((ViewGroup) editor.getChildAt(row)).getChildAt(1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsChangeTheTableAndStartTheChosenVariant() {
        MenuApp app = start();
        SpiteTable table = app.app.table();
        // Kept to compare with the width after small cards are accepted.
        int cardWidth = table.getDeck().getWidth();

        app.menu(R.id.g4a_menuSettings);
        assertTrue(app.app.dialog() instanceof SettingsDialog);
        app.click(app.app.dialog(), R.id.g4a_interfaceSettingsButton);
        FenreNexDialog dialog = app.app.dialog();
        assertTrue(dialog instanceof InterfaceSettingsDialog);
        // Spite edits animation speed, game delay and card size; consent is not required.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.g4a_animSpeedPanel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.g4a_gameDelayPanel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.g4a_soundVolumePanel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.g4a_adSettingsButton).getVisibility());
        ((SeekBar) dialog.findViewById(R.id.g4a_animSpeedBar)).setProgress(9);
        ((SeekBar) dialog.findViewById(R.id.g4a_gameDelayBar)).setProgress(1);
        ((CheckBox) dialog.findViewById(R.id.g4a_smallCardsBox)).setChecked(true);
        // The label shows one more than the bar's progress: progress 9 reads "10".
        assertEquals("10", ((TextView) dialog.findViewById(R.id.g4a_animSpeedLabel)).getText().toString());
        app.click(dialog, R.id.g4a_acceptButton);

        // Accepting applies small cards to the running table at once, without a new game.
        assertTrue(table.getDeck().getWidth() < cardWidth);
        SharedPreferences kept = context().getSharedPreferences("preferences", 0);
        // The default of -1 tells a missing key from a stored 0, so each assert proves the value
        // was written.
        assertEquals(9, kept.getInt("animationSpeed", -1));
        assertEquals(1, kept.getInt("gameDelay", -1));
        // Small cards are stored as card size 0.
        assertEquals(0, kept.getInt("cardSize", -1));
        // Reopening the dialog must show the stored values; cancel then leaves them unchanged for
        // the next step.
        app.menu(R.id.g4a_menuSettings);
        app.click(app.app.dialog(), R.id.g4a_interfaceSettingsButton);
        dialog = app.app.dialog();
        assertEquals(9, ((SeekBar) dialog.findViewById(R.id.g4a_animSpeedBar)).getProgress());
        assertTrue(((CheckBox) dialog.findViewById(R.id.g4a_smallCardsBox)).isChecked());
        app.click(dialog, R.id.g4a_cancelButton);

        app.menu(R.id.g4a_menuSettings);
        app.click(app.app.dialog(), R.id.g4a_gameSettingsButton);
        dialog = app.app.dialog();
        assertTrue(dialog instanceof GameSettingsDialog);
        // a spinner follows its editor's value
        ((ListOptionEditor<Integer>) app.activity.getGameApplication().getOptionManager().getOptionEditors().get(0)).setValue(25);
        assertEquals(2, spinner(dialog, 0).getSelectedItemPosition());
        spinner(dialog, 0).setSelection(2);
        spinner(dialog, 1).setSelection(2);
        app.click(dialog, R.id.g4a_acceptButton);
        // The accepted options start a new game; 2000 ms lets it be dealt before the model is
        // read.
        app.app.idle(2000);

        SpiteModel model = app.app.model();
        assertEquals(SpiteVariant.HARD_25.getVariantId(), model.getGameOptions().getVariantId());
        assertEquals(25, model.getPayOffSize(0));
        assertEquals(25, model.getPayOffSize(1));
        // The chosen variant is also kept as the default for later starts.
        assertEquals(SpiteVariant.HARD_25.getVariantId(), app.activity.loadDefaultOptions().getVariantId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ratingsShowAfterAMatchPlayedOffline() {
        // A control file asking for interstitials after games; the stand-in fills none.
        context().getSharedPreferences("ads", 0).edit().putString("max-interstitials", "9")
                .putString("min-interstitial-interval", "0").putString("interstitial-networks", "admob-inter")
                .putString("admob-inter.id", "unit").commit();
        // Unlike start(), this driver is not told to start playing, so the app first shows a
        // dialog, closed below, and then a dialog whose first spinner picks the game.
        AppDriver driver = new AppDriver();
        MenuApp app = new MenuApp(driver);
        app.app.idle(1000);
        app.click(driver.dialog(), R.id.g4a_closeButton);
        spinner(driver.dialog(), 0).setSelection(2);
        app.click(driver.dialog(), R.id.g4a_acceptButton);
        app.app.idle(1000);
        // Position 2 of the first spinner gives pay-off piles of 25 cards.
        assertEquals(25, app.app.model().getPayOffSize(0));

        // The player follows the hint robot until the match is over.
        int games = 0;
        // The bound of 30000 rounds of 200 ms stops the test if no end-match dialog appears.
        for (int i = 0; i < 30000 && !(driver.dialog() instanceof EndMatchDialog); i++) {
            FenreNexDialog dialog = driver.dialog();
            if (dialog instanceof EndGameDialog) {
                // Clearing the log first means only the lines written while this end-game dialog
                // closes are matched, so each game's close must show an interstitial under the ad
                // preferences set above.
                ShadowLog.clear();
                app.click(dialog, R.id.g4a_closeButton);
                games++;
                assertTrue(ShadowLog.getLogsForTag("G4A/AD").stream()
                        .anyMatch(log -> log.msg.equals("showing interstitial from admob-inter")));
            } else if (dialog == null && app.seat0().isMoveAllowed()) {
                app.seat0().submitMove(app.app.hint());
            }
            app.app.idle(200);
        }
        // At least two end-game dialogs came before the end-match dialog.
        assertTrue(games >= 2);
        assertRatingsShowWhole(driver.dialog());
        app.click(driver.dialog(), R.id.g4a_closeButton);
        app.app.idle(1000);

        app.menu(R.id.g4a_menuRatings);
        FenreNexDialog dialog = driver.dialog();
        assertTrue(dialog instanceof RatingDialog);
        // The ratings are looked up for the easy 25-card variant and for the principal logged in,
        // and the dialog must list one row per rating.
        long variant = SpiteVariant.EASY_25.getVariantId();
        int ratings = app.activity.getGameApplication().getGameStoreClient().getCurrentRatingManager()
                .getRatings(variant, app.activity.getGameApplication().getLoginManager().getPrincipal(), false).size();
        assertTrue(ratings > 0);
        assertEquals(ratings, ((ViewGroup) dialog.findViewById(R.id.g4a_ratingDialogList)).getChildCount());
        // The text helper joins the dialog's texts with line breaks, so the label and its value of
        // one match sit on their own lines.
        assertTrue(MenuApp.text(dialog.findViewById(R.id.g4a_ratingDialogList)).contains("Matches played\n1\n"));
        assertEquals(View.GONE, dialog.findViewById(R.id.g4a_ratingDialogMessage).getVisibility());
        assertRatingsShowWhole(dialog);
        app.click(dialog, R.id.g4a_closeButton);
        // Closing the ratings leaves no dialog open.
        assertNull(driver.dialog());
    }

    /** Every cell of the ratings shows whole, the names' column alone wrapping, and so does the button. */
    private static void assertRatingsShowWhole(FenreNexDialog dialog) {
        // Each row of the list is a group of TextView cells; cell 0 is the only one allowed more
        // than one line.
        ViewGroup list = (ViewGroup) dialog.findViewById(R.id.g4a_ratingDialogList);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView cell = (TextView) row.getChildAt(j);
                assertShowsWhole(cell);
                assertTrue(cell.getText().toString(), j == 0 || cell.getLayout().getLineCount() == 1);
            }
        }
        // The close button below the list must show whole as well, so a long list cannot push it
        // out of view.
        assertShowsWhole((TextView) dialog.findViewById(R.id.g4a_closeButton));
    }

    /** No parent clips the view, and its height holds all the lines of its text. */
    private static void assertShowsWhole(TextView view) {
        // getGlobalVisibleRect is false when nothing of the view is shown; a visible rectangle as
        // wide and high as the view means no parent cuts part of it off.
        Rect shown = new Rect();
        String text = view.getText().toString();
        assertTrue(text, view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
                && shown.height() == view.getHeight());
        // The view must be at least as high as its text layout plus padding, so no line of text is
        // cut at the bottom; getLayout needs a laid-out view, which is why the tests calling this
        // run with native graphics.
        assertTrue(text, view.getHeight() >= view.getLayout().getHeight() + view.getTotalPaddingTop()
                + view.getTotalPaddingBottom());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boughtHintShowsTheRobotsMoveAsAnArrow() {
        // Recorded before start, so the app sees the hint as bought when it starts.
        BillingClient.recordTestPurchase(context(), "hint");
        MenuApp app = start();
        PlayCard hint = app.app.hint();
        Point from = app.app.table().getCardCenter(hint.getFrom());
        Point to = app.app.table().getCardCenter(hint.getTo());
        // The midpoint of the hint's source and target card centres lies on the arrow, so one
        // pixel shows whether the arrow is drawn; before the menu asks for the hint it is
        // transparent.
        Point middle = new Point((from.x + to.x) / 2, (from.y + to.y) / 2);
        assertEquals(Color.TRANSPARENT, hintView(app).getPixel(middle.x, middle.y));

        app.menu(R.id.g4a_menuHint);
        int arrow = hintView(app).getPixel(middle.x, middle.y);
        // The arrow pixel must be mostly opaque and red: alpha above 100, red above 200, green
        // below 150.
        assertTrue(Color.alpha(arrow) > 100 && Color.red(arrow) > 200 && Color.green(arrow) < 150);

        // The player follows the arrow with a finger; the hint goes away.
        int payOff = app.app.model().getPayOffSize(0);
        // Dragging along the hint plays the very move the robot chose, which the next line checks
        // by its text.
        app.drag(hint.getFrom(), hint.getTo());
        assertEquals(hint.toString(), app.app.model().getLastMove().getMove().toString());
        assertEquals(Color.TRANSPARENT, hintView(app).getPixel(middle.x, middle.y));
        // The player's pay-off pile shrinks by one only when the hint's card came from it.
        assertEquals(hint.getFrom().isPayOff() ? payOff - 1 : payOff, app.app.model().getPayOffSize(0));
    }

    /**
     * The hint view is drawn alone into a new ARGB_8888 bitmap of its size, so the pixels read
     * show the overlay only, never the table beneath it.
     */
    private static Bitmap hintView(MenuApp app) {
        ViewGroup root = (ViewGroup) app.activity.findViewById(R.id.g4a_menuToggle).getRootView();
        View hintView = AppDriver.find(root, HintView.class, view -> true);
        Bitmap bitmap = Bitmap.createBitmap(hintView.getWidth(), hintView.getHeight(), Bitmap.Config.ARGB_8888);
        hintView.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void boughtTimeMachineStepsBackAndForthThroughTheGame() {
        BillingClient.recordTestPurchase(context(), "time_machine");
        MenuApp app = start();
        SpiteModel model = app.app.model();
        // The hand as first dealt, compared below with the replay's first step.
        String dealt = model.getHand(0).toString();
        // A card from the pay-off pile to the centre, then one from the hand to a side stack.
        PlayCard first = app.app.hint();
        app.drag(first.getFrom(), first.getTo());
        // The card at hand index 0, which the next drag puts on side stack 0 of seat 0.
        String card = model.getHand(0).get(0).toString();
        app.drag(CardPos.getHand(0, 0), CardPos.getSide(0, 0));
        assertEquals(card, model.getSideStack(0, 0).toString());
        // Lets the two moves finish so both are in the game's record before the replay opens.
        app.app.idle(5000);

        app.menu(R.id.g4a_menuTimeMachine);
        // The menu starts the replay by intent; Robolectric only records it, so the test builds
        // the activity from that same intent.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), intent.getComponent().getClassName());
        ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
        AppDriver.showFrames(replay);
        int count = app.activity.getGameApplication().getReportManager().getModels().size();
        assertTrue(count > 3);
        // The replay opens at its last step, so its label reads count over count.
        assertEquals(count + "/" + count, label(replay));

        replay.findViewById(R.id.g4a_replayFirst).performClick();
        app.app.idle(500);
        assertEquals("1/" + count, label(replay));
        assertEquals(dealt, replayTable(replay).getHand(0).getCards().toString());
        // From step 1 the next button is pressed twice; at step 3 the hand no longer holds the
        // card moved to the side stack, and one step back it holds it again.
        for (int step = 2; step <= 3; step++) {
            replay.findViewById(R.id.g4a_replayNextStep).performClick();
            app.app.idle(3000);
            assertEquals(step + "/" + count, label(replay));
        }
        assertFalse(replayTable(replay).getHand(0).getCards().toString().contains(card));
        replay.findViewById(R.id.g4a_replayPrevStep).performClick();
        app.app.idle(500);
        assertEquals("2/" + count, label(replay));
        assertTrue(replayTable(replay).getHand(0).getCards().toString().contains(card));
        replay.findViewById(R.id.g4a_replayClose).performClick();
        // Closing finishes the replay activity.
        assertTrue(replay.isFinishing());
    }

    private static SpiteTable replayTable(ReplayActivity replay) {
        return ((AndroidSpiteViewer) replay.getViewer()).getTable();
    }

    /**
     * Scans every text of the replay screen for a line of two numbers joined by a slash, such as
     * "2/7"; with none it gives null, which fails the caller's assert.
     */
    private static String label(ReplayActivity replay) {
        for (String line : MenuApp.text(replay.getWindow().getDecorView()).split("\n")) {
            if (line.matches("\\d+/\\d+")) {
                return line;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shopListsTheProductsAndBuyingThroughTheStandInEndsUnbought() {
        MenuApp app = start();
        // The shop button is inside the menu, so the menu is opened first.
        app.click(app.activity.findViewById(R.id.g4a_menuToggle));
        app.click(app.shopButton());
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        ViewGroup content = (ViewGroup) shop.findViewById(R.id.g4a_shopDialogContent);
        // Three product rows in this order: no ads, time machine, hints; index 2 is the hint row
        // used below and in later tests.
        assertEquals(3, content.getChildCount());
        assertEquals("No ads\nRemoves all ads.\nTime machine\nReplay your games step by step.\nHints\n"
                + "Shows a good move when you ask.\n", MenuApp.text(content));
        // The products give way on the landscape screen: the buttons keep their words, on one line.
        for (int button : new int[] { R.id.g4a_shopDialogUpdateAll, R.id.g4a_closeButton }) {
            assertShowsWhole((TextView) shop.findViewById(button));
            assertEquals(1, ((TextView) shop.findViewById(button)).getLayout().getLineCount());
        }

        View hintRow = content.getChildAt(2);
        app.click(hintRow.findViewById(R.id.g4a_shopDialogBuy));
        // The hint stays unbought after the buy button; INVISIBLE rather than GONE keeps the row's
        // layout.
        assertFalse(app.activity.getGameApplication().isBought("hint"));
        assertEquals(View.VISIBLE, hintRow.findViewById(R.id.g4a_shopDialogBuy).getVisibility());
        assertEquals(View.INVISIBLE, hintRow.findViewById(R.id.g4a_shopDialogBought).getVisibility());

        // Bought elsewhere: "update all" asks the store again, after a confirmation.
        BillingClient.recordTestPurchase(context(), "hint");
        app.click(shop, R.id.g4a_shopDialogUpdateAll);
        // Update all first shows a confirmation dialog, answered here by the button with the same
        // text.
        app.clickText(app.app.dialog(), R.string.g4a_shopDialogUpdateAll);
        assertTrue(app.activity.getGameApplication().isBought("hint"));
        assertEquals(View.VISIBLE, hintRow.findViewById(R.id.g4a_shopDialogBought).getVisibility());
        assertEquals(View.INVISIBLE, hintRow.findViewById(R.id.g4a_shopDialogBuy).getVisibility());
        app.click(shop, R.id.g4a_closeButton);
        assertFalse(shop.isShowing());
    }

    @Test
    public void hintAndTimeMachineStayLockedUnbought() {
        MenuApp app = start();
        // Unbought, each of the two entries opens the shop; its row is 2 for hints and 1 for the
        // time machine, as in the order checked in the shop test.
        for (int button : new int[] { R.id.g4a_menuHint, R.id.g4a_menuTimeMachine }) {
            app.menu(button);
            ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
            assertTrue(shop.isShowing());
            // Buying ends unpaid at the stand-in, so the button still opens the shop.
            app.click(((ViewGroup) shop.findViewById(R.id.g4a_shopDialogContent)).getChildAt(
                    button == R.id.g4a_menuHint ? 2 : 1).findViewById(R.id.g4a_shopDialogBuy));
            app.click(shop, R.id.g4a_closeButton);
            // Buying did not unlock the entry, so the same menu button reopens the shop.
            app.menu(button);
            assertTrue(shop.isShowing());
            app.click(shop, R.id.g4a_closeButton);
        }
        // The time machine never started the replay activity.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertFalse(app.activity.getGameApplication().hintEnabled());
        assertFalse(app.activity.getGameApplication().timeMachineEnabled());
    }

    @Test
    public void bannerShowsTheSeededNetworkAndConsentIsNotRequired() {
        MenuApp app = start();
        ViewGroup banner = banner(app);
        // The banner frame holds a single empty text view, and it is shown.
        assertEquals(1, banner.getChildCount());
        TextView blank = (TextView) banner.getChildAt(0);
        assertEquals("", blank.getText().toString());
        assertTrue(blank.isShown());
        // The dispenser counted the impression of the seeded network.
        assertTrue(context().getSharedPreferences("ads", 0).getString("blank.stats", "").startsWith("1x"));
        assertFalse(app.activity.needsAdSettings());
    }

    @Test
    public void bannerTriesTheNextNetworkWhenTheDrawnOneHasNoAd() {
        // Over the app's seed: house, drawn first by its weight, has no ad; blank, left without weight, is next.
        context().getSharedPreferences("ads", 0).edit().putString("networks", "house,blank")
                .putString("house.weight", "100").putString("house.id", "h").remove("blank.weight").commit();
        // The app starts after the ad preferences are changed, so the dispenser reads the new
        // network list.
        MenuApp app = start();
        ViewGroup banner = banner(app);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0).isShown());
        assertTrue(context().getSharedPreferences("ads", 0).getString("blank.stats", "").startsWith("1x"));
    }

    /** The banner's frame in the ad overlay laid over the game screen. */
    private static ViewGroup banner(MenuApp app) {
        // The menu toggle's grandparent is the screen's root; its child 2 is the ad overlay, and
        // the banner frame is the first child of the overlay's child 1, so this depends on the
        // layout's order of views.
        ViewGroup root = (ViewGroup) app.activity.findViewById(R.id.g4a_menuToggle).getParent().getParent();
        ViewGroup adOverlay = (ViewGroup) root.getChildAt(2);
        return (ViewGroup) ((ViewGroup) adOverlay.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void infoShowsTheHelpTipsAndTooltips() {
        MenuApp app = start();
        app.menu(R.id.g4a_menuInfo);
        FenreNexDialog help = app.app.dialog();
        assertTrue(help instanceof HelpDialog);
        assertTrue(MenuApp.text(help.getWindow().getDecorView()).contains("Goal. Be the first"));
        app.click(help, R.id.g4a_closeButton);
        assertNull(app.app.dialog());

        // performLongClick is true when the long click is handled; the toast shows the entry's
        // title and description on two lines.
        assertTrue(app.activity.findViewById(R.id.g4a_menuSettings).performLongClick());
        assertEquals("Settings\nGame and display settings.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.activity.findViewById(R.id.g4a_menuToggle).performLongClick());
        assertEquals("Menu\nOpens and closes the menu.", ShadowToast.getTextOfLatestToast());

        // The shop's info button opens the product's tip.
        app.click(app.shopButton());
        ViewGroup hintRow = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.g4a_shopDialogContent)).getChildAt(2);
        // The last child of the hint row is its info button, which opens the product's tip as a
        // dialog.
        app.click(hintRow.getChildAt(hintRow.getChildCount() - 1));
        String tip = MenuApp.text(app.app.dialog().getWindow().getDecorView());
        assertTrue(tip.contains("About Hints") && tip.contains("with an arrow the move"));
    }
}
