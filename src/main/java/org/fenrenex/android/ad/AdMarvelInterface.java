/*
 * Banner network adapter that only stores its id and listener; showAd returns no view, so
 * tryNextAd moves on to another network.
 */
package org.fenrenex.android.ad;

import android.view.View;

public class AdMarvelInterface implements AdNetworkInterface
{
	
	private static final String PARTNER_ID = "YOUR_PARTNER_ID";

	private final String id;
	private Listener listener;

	public AdMarvelInterface(String id)
	{
		this.id = id;
	}
	
	@Override
	public String getId()
	{
		return id;
	}
	
	@Override
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	Listener getListener()
	{
		return listener;
	}

	@Override
	public View showAd(AdViewContext ctx, String publisherId)
	{
		return null;
	}

	@Override
	public void unshowAd(AdViewContext ctx)
	{
	}

}
