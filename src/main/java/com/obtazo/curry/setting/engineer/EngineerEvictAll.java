/*
 * Engineer action that calls evictAll on the Volley environment, the RPC REST client and the forum
 * service in that order, synchronously on the calling thread.
 */
package com.obtazo.curry.setting.engineer;

import com.obtazo.curry.CurryManagers;

public final class EngineerEvictAll extends EngineerRunnable
{

	public EngineerEvictAll()
	{
		super("Evict All Cache", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void run()
	{
		CurryManagers.volleyEnv.evictAll();
		CurryManagers.rpcRestClient.evictAll();
		CurryManagers.forumService.evictAll();
	}
}
