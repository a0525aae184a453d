/*
 * AsyncTask that registers with a remote service: on a background thread it posts app_id and a
 * device_token field to AppDataStore.serviceUrl plus /service/app_2019, reads the reply as JSON
 * and, when its status is true, stores a token flag of true through AppDataStore. doInBackground
 * hands off to registerToken and onPostExecute to handleResult, which only calls the superclass.
 */
package vector.media.claptofindphone.app.SplashExit.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import vector.media.claptofindphone.app.R;
import vector.media.claptofindphone.app.SplashExit.util.AppDataStore;

public class TokenTask extends AsyncTask<String,Void,Void>{
    Context context;
    InputStream responseStream = null;
    int statusCode;
    JSONObject json;
    public  TokenTask(Context context){
        this.context = context;
    }
    /**
     * execute needs at least one argument, since params[0] is read for logging; device_token is
     * filled from the app_name string, not from params.
     */
    protected  Void registerToken(String... params)
    {
        Log.i("Token", params[0]);
        HttpClient httpclient = new DefaultHttpClient();
        String url = AppDataStore.serviceUrl + "/service/app_2019";

        HttpPost httppost = new HttpPost(url);
        HttpResponse resp;

        try {
            //Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("app_id", AppDataStore.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", context.getResources().getString(R.string.app_name)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            resp = httpclient.execute(httppost);
            statusCode = resp.getStatusLine().getStatusCode();

        } catch (Exception e) {
            Log.e("Fail bg1", e.toString());
            return null;
        }
        try {
            responseStream = resp.getEntity().getContent();

            // The body is decoded as ISO-8859-1 and readLine drops line breaks, so a multi-line
            // reply is joined into one string before parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);

            StringBuilder responsebuilder = new StringBuilder();

            String line = null;

            while ((line = reader.readLine()) != null) {
                responsebuilder.append(line);
                System.out.println(responsebuilder);
            }
            responseStream.close();

            json = new JSONObject(responsebuilder.toString());
            Log.e("token: ", " " + json);


            if( json != null)
            {

                // statusCode is not checked; a body that is not JSON or lacks status throws, and
                // the empty catch below leaves the token flag unset.
                if (json.getBoolean("status")) {
                    AppDataStore.putBoolean(context,"token",true);
                }
            }

        } catch (Exception e) {
        }

        return null;
    }

    protected void handleResult(Void result)
    {
        super.onPostExecute(result);
    }
    @Override
    protected Void doInBackground(String... params) {
        return registerToken(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        handleResult(aVoid);
    }
}
