/*
 * Base for engineer actions that run as an asynchronous RPC task. The title and summary given at
 * construction label a Preference, and executeFunction starts the task. The completion hooks do
 * nothing here, so subclasses override only the one they need.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;
import android.support.v7.preference.Preference;

import com.obtazo.curry.util.RpcAsyncTask;

import org.apache.commons.lang3.StringUtils;

public abstract class EngineerAsyncTask<Progress, Result> extends RpcAsyncTask<Void, Progress, Result> implements IEngineerFunction
{

	private final String title;
	private final String summary;

	public EngineerAsyncTask(Context context, String title, String summary)
	{
		super(context);
		this.title = title;
		this.summary = summary;
	}

	@Override
	public final void executeFunction()
	{
		this.execute();
	}

	@Override
	protected void postExecuteSuccess(Result result)
	{}

	@Override
	protected void postExecute()
	{}

	@Override
	public final void showInPreference(Preference preference)
	{
		preference.setTitle(this.title);
		// A blank summary (null, empty or whitespace only) leaves the preference's current summary
		// untouched, so subclasses pass "" when they want no summary.
		if (!StringUtils.isBlank(this.summary))
		{
			preference.setSummary(this.summary);
		}
	}

}
