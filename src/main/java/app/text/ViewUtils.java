/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager, ignoring any
 * exception, and scales a bitmap to a given width.
 */
package app.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class ViewUtils
{
	public static void hideSoftInput(final Context context, final EditText editText)
	{
		try
		{
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
		}
		catch (Exception e)
		{
		}
	}

	public static Bitmap scaleBitmap(final Bitmap bitmap, final int newWidth)
	{
		// Keeps the aspect ratio in integer math by multiplying before dividing: 600x400 to width
		// 300 gives 400*300/600 = 200, and a zero-width bitmap throws ArithmeticException.
		int newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	public static void showSoftInput(final Context context, final EditText editText)
	{
		try
		{
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		}
		catch (Exception e)
		{
		}
	}
}
