package ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for an ad network's banner, which cannot be had here: a plain grey strip of the
 * usual 50dp banner height with the word Ad on it.
 */
public class AdBanner extends TextView
{
	public AdBanner(Context context)
	{
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding((int)getTextSize(), 0, 0, 0);
		setTextColor(0xFF333333);
		setBackgroundColor(0xFFCCCCCC);
		setHeight((int)(50 * getResources().getDisplayMetrics().density));
	}
}
