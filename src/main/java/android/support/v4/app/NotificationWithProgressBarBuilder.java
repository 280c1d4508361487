package android.support.v4.app;

import android.content.Context;

/**
 * Builder for notifications that show a progress bar, such as sticker downloads. The bar is set
 * with the inherited setProgress.
 */
public class NotificationWithProgressBarBuilder extends NotificationCompat.Builder {

	public NotificationWithProgressBarBuilder(Context context) {
		super(context);
	}
}
