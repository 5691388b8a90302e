/*
 * Posts a form-encoded request on a background thread and pulls one string out of the JSON reply.
 * Each constructor parameter becomes a field postKey[i]. The first parameter also names the JSON
 * object to open in the reply. The second names the key to read, except for tokenRegister and
 * tokenUnregister, which read "result". Any network or JSON failure yields null.
 */
package app.dialog.request;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostTask extends AsyncTask<String, Integer, String>
{
	public String[] params;
	public String url;

	public JsonPostTask(String url, String[] params)
	{
		this.url = url;
		this.params = params;
	}

	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	public String doInBackground(String... voids)
	{
		String result;

		URL url;
		String response = "";

		try
		{
			url = new URL(this.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			{
				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			}

			StringBuilder sb = new StringBuilder();

			// With no params nothing is sent, so response stays empty and the parse below throws,
			// which returns null.
			if (params.length > 0)
			{
				for (int i = 0; i < params.length; i++)
				{
					// For example, params {"tokenRegister", "abc"} build the body
					// postKey[0]=tokenRegister&postKey[1]=abc& with a trailing ampersand.
					sb.append("postKey[")
					  .append(i)
					  .append("]")
					  .append("=")
					  .append(params[i])
					  .append("&");
				}

				// The request body is written and the reply is read as EUC-KR. Closing the writer
				// ends the body before getInputStream reads the response.
				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "EUC-KR");
				PrintWriter writer = new PrintWriter(osw);
				writer.write(sb.toString());
				writer.close();

				String line;
				InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "EUC-KR");
				BufferedReader reader = new BufferedReader(isr);
				sb = new StringBuilder();

				while ((line = reader.readLine()) != null)
				{
					sb.append(line).append("\n");
				}
				reader.close();

				response = sb.toString();
			}
		}
		catch (MalformedURLException e)
		{
			Log.e("Json", "MalformedURLException");
		}
		catch (IOException e)
		{
			Log.e("Json", "IOException");
		}

		// After a network failure response is still empty, so new JSONObject throws and the method
		// falls through to return null.
		if (response != null)
		{
			try
			{
				// Json parser
				JSONObject jObject = new JSONObject(response);
				jObject = jObject.getJSONObject(params[0]);

				switch (params[0])
				{
					case "tokenRegister":
					case "tokenUnregister":
						result = jObject.getString("result");
						break;
					default:
						// Every other request needs a second parameter naming the key inside the
						// object named by params[0].
						result = jObject.getString(params[1]);
						break;
				}

				return result;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public void onProgressUpdate(Integer[] values)
	{
	}

	@Override
	public void onPostExecute(String result)
	{
		super.onPostExecute(result);
	}

	@Override
	public void onCancelled()
	{
		super.onCancelled();
	}
}
