/*
 * Turns HTML strings into styled text for TextViews with Android's Html parser, adding an image
 * getter for inline data: images and a tag handler that draws s and strike tags as strikethrough.
 * fromHtml and the TextView helpers all funnel into fromHtmlWithHandler, which falls back to
 * tag-stripped plain text if parsing throws. The setters likewise retry with a plain String when
 * the view rejects the styled text. A new image getter is made per conversion, so an image first
 * sent as data:id=N can be reused as id:N only within the same HTML string.
 */
package app.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.TextView;

import org.xml.sax.XMLReader;

public abstract class HtmlUtils
{
	public static CharSequence fromHtml(final String html)
	{
		return fromHtmlWithContext(html, null);
	}

	public static CharSequence fromHtmlWithContext(final String html, final Context context)
	{
		return fromHtmlWithHandler(html, context, new StrikethroughTagHandler());
	}

	public static CharSequence fromHtmlWithHandler(final String html, final Context context, final Html.TagHandler tagHandler)
	{
		try
		{
			// With no context, no image getter is passed to Html at all.
			return Html.fromHtml(html, context == null ? null : new HtmlImageGetter(context), tagHandler);
		}
		catch (Throwable t)
		{
			// Fallback turns only the exact lowercase <br> into a newline, then strips anything
			// from < to the nearest >: "a<br><b>b</b>" becomes "a\nb", while "<br/>" just vanishes
			// and entities stay undecoded.
			return html.replace("<br>", "\n").replaceAll("\\<.*?>", "");
		}
	}

	public static void setHintSafe(final TextView textView, final CharSequence text)
	{
		try
		{
			textView.setHint(text);
		}
		catch (Throwable t)
		{
			// Retries with the plain characters, dropping all spans.
			textView.setHint(text.toString());
		}
	}

	public static void setHintHtml(final TextView textView, final String html)
	{
		setHintSafe(textView, HtmlUtils.fromHtmlWithContext(html, textView.getContext()));
	}

	public static void setTextSafe(final TextView textView, final CharSequence text)
	{
		try
		{
			textView.setText(text);
		}
		catch (Throwable t)
		{
			textView.setText(text.toString());
		}
	}

	public static void setTextHtml(final TextView textView, final String html)
	{
		setTextSafe(textView, HtmlUtils.fromHtmlWithContext(html, textView.getContext()));
	}

	public static class HtmlImageGetter implements Html.ImageGetter
	{
		private final Context context;
		/**
		 * Maps numeric ids to drawables decoded earlier in the same conversion; created lazily by
		 * the first data:id= image.
		 */
		private SparseArray drawableCache;

		public HtmlImageGetter(final Context context)
		{
			this.context = context;
			drawableCache = null;
		}

		@Override
		public Drawable getDrawable(String source)
		{
			Drawable drawable = null;

			if (source.startsWith("data:"))
			{
				// Probablement en base 64 :
				int idx = source.indexOf(',');
				// Without a comma there is no payload, and the result stays null.
				if (idx > -1)
				{
					try
					{
						// Everything after the first comma is read as Base64, whatever media type
						// or encoding comes before it.
						byte[] images = Base64.decode(source.substring(idx + 1), Base64.DEFAULT);
						Bitmap bitmap = BitmapFactory.decodeByteArray(images, 0, images.length);
						drawable = new BitmapDrawable(context.getResources(), bitmap);

						if (source.startsWith("data:id="))
						{
							int max = source.length();
							// 8 is the length of "data:id="; digits are read up to the first
							// non-digit, so "data:id=42;base64,..." gives id 42. If no digit
							// follows, parseInt throws, the image is still returned but is not
							// cached.
							int i = 8;
							while (i < max)
							{
								char c = source.charAt(i);
								if (!Character.isDigit(c))
								{
									break;
								}
								++i;
							}

							int id = Integer.parseInt(source.substring(8, i));

							if (drawableCache == null)
							{
								drawableCache = new SparseArray();
							}

							drawableCache.put(id, drawable);
						}
					}
					catch (Exception e)
					{
						Log.w("SAMPLE_FMK", "d", e);
					}
				}
			}
			else if (source.startsWith("id:"))
			{
				if (drawableCache != null)
				{
					try
					{
						// An unknown id gives null from the cache; a non-numeric id is logged and
						// also gives null.
						drawable = (Drawable) drawableCache.get(Integer.parseInt(source.substring(3)));
					}
					catch (Exception e)
					{
						Log.w("SAMPLE_FMK", "i", e);
					}
				}
			}
			else
			{
				Log.w("SAMPLE_FMK", "Unmanaged img " + source);
			}

			if (drawable != null)
			{
				// A drawable's bounds start empty, so they are set to its natural size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}

			return drawable;
		}
	}

	public static class StrikethroughTagHandler implements Html.TagHandler
	{
		/**
		 * Returns the newest StrikethroughSpan still flagged SPAN_MARK_MARK, meaning an opening
		 * marker not yet closed, by scanning the span array from its end.
		 */
		protected Object findLastSpan(final Editable text, final Class element)
		{
			Object[] spans = text.getSpans(0, text.length(), element);
			if (spans.length == 0)
			{
				return null;
			}

			for (int i = spans.length; i > 0; --i)
			{
				Object span = spans[i - 1];
				int spanFlags = text.getSpanFlags(span);
				if (spanFlags == Spannable.SPAN_MARK_MARK)
				{
					return span;
				}
			}

			return null;
		}

		/**
		 * An opening tag drops a zero-width marker at the current end of the text. A closing tag
		 * removes the latest marker and, if text was added since, spans that range with a real
		 * strikethrough.
		 */
		protected void toggleStrikethrough(final boolean opening, final Editable text)
		{
			int length = text.length();
			if (opening)
			{
				text.setSpan(new StrikethroughSpan(), length, length, Spannable.SPAN_MARK_MARK);
			}
			else
			{
				Object span = findLastSpan(text, StrikethroughSpan.class);
				int where = text.getSpanStart(span);
				text.removeSpan(span);

				// An empty pair such as <s></s> leaves no span behind.
				if (where != length)
				{
					text.setSpan(new StrikethroughSpan(), where, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
		{
			// Html hands unknown tags here; s and strike are matched in any letter case, and all
			// other tags are ignored.
			if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike"))
			{
				toggleStrikethrough(opening, output);
			}
		}
	}
}
