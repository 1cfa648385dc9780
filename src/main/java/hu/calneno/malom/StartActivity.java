/*
 * Opens MalomActivity with this intent's error report extra and then finishes itself, so it does
 * not stay on the back stack.
 */
package hu.calneno.malom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.util.Log2;
import com.util.LogTag;

public final class StartActivity extends Activity
{
	@SuppressWarnings("unused")
	private static final LogTag log = Log2.newTag(StartActivity.class, -729888399);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MalomActivity.class);
		// Copied as is, null when no report was supplied.
		intent.putExtra("EXTRA_ERROR_REPORT", getIntent().getStringExtra("EXTRA_ERROR_REPORT"));
		startActivity(intent);
		finish();
	}
}
