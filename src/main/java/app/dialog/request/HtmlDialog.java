/*
 * Shows a non-cancelable alert dialog whose title and message are HTML strings taken from two
 * static fields, which callers must set before the nested fragment builds its dialog. The fragment
 * inflates a custom layout as the dialog view, parses both strings with the Html.fromHtml form the
 * running Android version offers, and creates the dialog through AlertDialog.Builder.
 */
package app.dialog.request;

import a.b.d.a.g;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;

import kr.co.dortelor.sports.R;

@SuppressLint({"NewApi", "InflateParams"})
public class HtmlDialog extends g
{
	// These are shared by all fragment instances and read only in onCreateDialog, so a change
	// affects only dialogs built afterwards.
	public static String htmlTitle;
	public static String htmlMessage;

	public static class HtmlDialogFragment extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

			LayoutInflater inflater = getActivity().getLayoutInflater();

			builder.setIcon(R.mipmap.ic_launcher);
			builder.setView(inflater.inflate(R.layout.activity_custom_dialog, null));

			// The flags overload of Html.fromHtml exists only from API 24 (N); older versions use
			// the single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				Spanned htmlTitle = Html.fromHtml(HtmlDialog.htmlTitle, Html.FROM_HTML_MODE_LEGACY);
				builder.setTitle(htmlTitle);

				Spanned htmlMessage = Html.fromHtml(HtmlDialog.htmlMessage, Html.FROM_HTML_MODE_LEGACY);
				builder.setMessage(htmlMessage);
			}
			else
			{
				Spanned htmlTitle = Html.fromHtml(HtmlDialog.htmlTitle);
				builder.setTitle(htmlTitle);

				Spanned htmlMessage = Html.fromHtml(HtmlDialog.htmlMessage);
				builder.setMessage(htmlMessage);
			}

			// Back press and outside touches cannot dismiss the dialog.
			builder.setCancelable(false);
			builder.setInverseBackgroundForced(true);

			return builder.create();
		}

		@Override
		public void onStop()
		{
			super.onStop();
		}
	}
}
