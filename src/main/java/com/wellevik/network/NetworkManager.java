package com.wellevik.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellevik.AbstractModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.utils.JsonParser;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Manages the low level network connection to the Push My Apps API.
 */
public class NetworkManager extends AbstractModuleManager {

    private Retrofit mRetrofit;

    private ChannelsResource mChannelsResource;
    private DevicesResource mDevicesResource;
    private SendingsResource mSendingsResource;

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);

        // Keys and base URL are read only here, so later changes take effect only after a detach
        // and a new attach.
        String applicationKey = controller.getDeviceManager().getApplicationKey();
        String limitedApiKey = controller.getDeviceManager().getLimitedApiKey();
        // Retrofit rejects a base URL without a trailing slash; with one, relative paths resolve
        // under it, so ".../v1/" plus "applications/k/channels" gives
        // ".../v1/applications/k/channels".
        String baseApiUrl = controller.getDeviceManager().getBaseApiUrl();

        // Every call made through the resources below passes through RequestInterceptor, which
        // adds credentials and JSON headers.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor(applicationKey, limitedApiKey))
                .build();

        // Build and initialize a Retrofit instance.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseApiUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(JsonParser.getGson()))
                .build();

        // Create the different resources.
        mChannelsResource = mRetrofit.create(ChannelsResource.class);
        mDevicesResource = mRetrofit.create(DevicesResource.class);
        mSendingsResource = mRetrofit.create(SendingsResource.class);
    }

    @Override
    public void onDetach(WelleVikController controller) {
        super.onDetach(controller);

        // After detach, and before the first attach, the getters return null, so callers must
        // check.
        mChannelsResource = null;
        mDevicesResource = null;
        mSendingsResource = null;
        mRetrofit = null;
    }

    /**
     * Returns an instance of the Channels API's resource interface.
     *
     * @return Channels API's resource interface.
     */
    public ChannelsResource getChannelsResource() {
        return mChannelsResource;
    }

    /**
     * Returns an instance of the Devices API's resource interface.
     *
     * @return Devices API's resource interface.
     */
    public DevicesResource getDevicesResource() {
        return mDevicesResource;
    }

    /**
     * Returns an instance of the Sendings API's resource interface.
     *
     * @return Sendings API's resource interface.
     */
    public SendingsResource getSendingsResource() {
        return mSendingsResource;
    }

    /**
     * Tells whether the specified {@link Context} is connected to the internet.
     *
     * @param context The Context to check network connection for.
     * @return True if the context is connected to the internet.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = manager.getAllNetworkInfo();

        // Loop through all the network types to check which is connected: Wi-Fi or Mobile Data Network.
        for (NetworkInfo network : networks) {
            // Only a connected Wi-Fi or mobile network counts; any other connected type leaves the
            // result false.
            if (network.isConnected()) {
                int type = network.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    return true;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tells whether the controller's {@link Context} is connected to the internet.
     *
     * @return True if the controller's context is connected to the internet.
     */
    public boolean isConnectedToInternet() {
        return isConnectedToInternet(getController().getApplicationContext());
    }

    // Inner Classes.

    /**
     * Custom {@link okhttp3.Interceptor} to include authentication credentials in every request.
     */
    private class RequestInterceptor implements Interceptor {

        /**
         * Stays null when either key is empty.
         */
        private String mCredentials;

        public RequestInterceptor(String applicationKey, String limitedApiKey) {
            if (!TextUtils.isEmpty(applicationKey) && !TextUtils.isEmpty(limitedApiKey)) {
                // Basic scheme: "Basic " plus Base64 of "key:apiKey", so keys "a" and "b" give
                // "Basic YTpi".
                mCredentials = Credentials.basic(applicationKey, limitedApiKey);
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // Log the Request.
            if (Logger.isDebugNetworkAllowed()) {
                // Logged before the headers below are added, so the log shows the request as the
                // caller built it.
                logRequest(original);
            }

            // Request customization: add authentication, content and accepted types, charset.
            // Without credentials the request goes without an Authorization header, as OkHttp
            // rejects a null header value.
            Request.Builder requestBuilder = original.newBuilder();
            if (mCredentials != null)
                requestBuilder.addHeader("Authorization", mCredentials);
            requestBuilder
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("Accept-Charset", "UTF-8");
            // addHeader appends rather than replaces, so a header already set on the request would
            // be sent twice.
            Request request = requestBuilder.build();
            Response response = chain.proceed(request);

            // Log the original Response and manage it to not alter the actual thing.
            if (Logger.isDebugNetworkAllowed()) {
                // The content type is taken before reading, so the body can be rebuilt with the
                // same type.
                MediaType mediaType = response.body().contentType();
                String content = "";
                try {
                    // string() reads and closes the body, so it can be read only once; the copy
                    // built below replaces it.
                    content = response.body().string();
                } catch (IOException e) {
                    // On failure the call fails with the error, as it would without the logging.
                    Logger.log(Tag.NETWORK, "Could not parse Response's Body as String.", e);
                    throw e;
                }

                logResponse(response, content);

                // The rebuilt body holds the whole response in memory; without it the converter
                // would find an already consumed body.
                ResponseBody body = ResponseBody.create(mediaType, content);
                Response.Builder newResponseBuilder = response.newBuilder();
                response = newResponseBuilder.body(body).build();
            }

            return response;
        }

        /**
         * Logs the specified {@link Request}.
         *
         * @param request The Request to be logged.
         */
        private void logRequest(Request request) {
            if (request == null) {
                return;
            }

            // Create a String representation of this Request.
            String method = request.method();
            String url = request.url().toString();
            // Stays null when there is no body or the read fails; both cases log as "<Empty>", and
            // other bodies log as indented JSON.
            String body = null;
            if (request.body() != null) {
                // The body is written into a separate buffer; the request is still sent with its
                // own body.
                body = bodyToString(request);
            }

            // Build the final String.
            String content = TextUtils.isEmpty(body) ? "<Empty>" : JsonParser.toPrettyJson(body);
            String line = System.getProperty("line.separator");
            String s = "";
            s += "Request (" + method + "):";
            s += line;
            s += "Url=[" + url + "]";
            s += line;
            s += "Content=[" + content + "]";

            // The log manager stores the entry only while the controller is initialized; the
            // Logcat line below is written either way.
            if (WelleVikController.isInitialized()) {
                getController().getLogManager().addNetworkLog(s);
            }
            Logger.i(Tag.NETWORK, s);
        }

        /**
         * Returns a {@link String} containing the body of the specified Request.
         *
         * @param request The Request to get its body.
         * @return Request's body.
         */
        private String bodyToString(Request request) {
            try {
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                // Decodes the bytes as UTF-8, whatever charset the body declares.
                return buffer.readUtf8();
            } catch (IOException e) {
                Logger.log(Tag.NETWORK, "Could not parse Request's Body as String.", e);
                return null;
            }
        }

        /**
         * Logs the specified {@link Response} along with its already read body.
         *
         * @param response The Response to be logged.
         * @param content  The Response's body.
         */
        private void logResponse(Response response, String content) {
            if (response == null) {
                return;
            }

            // Create a String representation of this Response.
            String code = response.code() + " " + response.message();
            // Uses the request attached to the response, which is the one sent after the
            // interceptor added its headers.
            String url = response.request().url().toString();

            // Build the final String.
            content = TextUtils.isEmpty(content) ? "<Empty>" : JsonParser.toPrettyJson(content);
            String line = System.getProperty("line.separator");
            String s = "";
            s += "Response (" + code + "):";
            s += line;
            s += "Url=[" + url + "]";
            s += line;
            s += "Content=[" + content + "]";

            if (WelleVikController.isInitialized()) {
                getController().getLogManager().addNetworkLog(s);
            }
            Logger.i(Tag.NETWORK, s);
        }
    }
}
