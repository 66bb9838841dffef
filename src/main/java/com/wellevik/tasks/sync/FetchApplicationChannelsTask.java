package com.wellevik.tasks.sync;

import android.util.Pair;

import com.wellevik.WelleVikController;
import com.wellevik.models.network.ApplicationChannelsResponse;
import com.wellevik.tasks.NetworkTask;

import java.util.List;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cancelled      - indicates that result was not modified since it was last requested (its Etag has not changed);<br>
 * Completed      - indicates that data was successfully fetched from server;<br>
 * Failed         - indicates that an unexpected status code or an invalid body was received;<br>
 * Result   - pair containing fetched channels in the first element and current Etag in the second element;
 */
public class FetchApplicationChannelsTask extends NetworkTask<ApplicationChannelsResponse,Pair<List<String>,String>>{

	/**
	 * Compared ignoring case against each received header name, as header names are
	 * case-insensitive (HTTP/2 sends them in lower case).
	 */
	static private final String 	HEADER_ETAG = "ETag";

	public FetchApplicationChannelsTask(final WelleVikController welleVikController){
		super(welleVikController);
	}

	@Override
	protected Call<ApplicationChannelsResponse> onRequest() {
		//the etag from last request.
		String etag = getDatabaseManager().getDataVersionDao().getApplicationChannelsETag();
		//create the request
		String appKey=getController().getDeviceManager().getApplicationKey();
		// The ETag stored from the last successful fetch goes with the request, so the server can
		// answer 304 when the channels have not changed. The ETag is null before the first fetch
		// and is passed along unchanged.
		return getNetworkManager().getChannelsResource().getApplicationChannels(etag, appKey);
	}

	@Override
	protected void onResponse(Response<ApplicationChannelsResponse> response) {
		//check if response was successful
		if (!response.isSuccessful()){
			//Perhaps no new data?
			if (response.code() == 304){
				// A 304 ends as a cancellation rather than a failure, because the stored channels
				// and ETag are still current.
				cancelTask("No new data is available.");
			}
			//no. something else is wrong!
			else failTask("Received unexpected Status Code [" + response.code() + "].");
			//forget about the rest of the processing we are done.
			return;
		}
		//successful. Is there a body?
		//try to get the body
		ApplicationChannelsResponse body = response.body();
		//check if body is valid
		if ( body==null ){
			failTask("Response body is empty or corrupt.");
			return;
		}
		//check if the data structure exists
		if ( body.getData()==null ){
			failTask("Response body is empty or corrupt.");
			return;
		}
		//check if the list of channels exists
		List<String> channels = body.getData().getChannels();
		if (channels == null) {
			failTask("Response body does not provide a valid list of channels.");
			return;
		}
		//done. Build the result
		String etag	= extractETag(response);

		// The ETag is null when the response has no ETag header, and the pair then holds null as
		// its second element.
		Pair<List<String>, String> result = new Pair<>(channels, etag);
		//return the result
		finishTask(result);
	}

	/**
	 * Utility. Extracts the Etag value from the headers section of response;
	 * @param res response with the headers;
	 * @return value of the Etag header OR null (if that header is not present);
	 */
	private String extractETag(Response res) {
		if (res==null)return null;
		//prepare
		String etag = null;
		Headers headers = res.headers();
		//loop, catch and break.
		for (String name : headers.names()){
			//catch
			if (HEADER_ETAG.equalsIgnoreCase(name)){
				//break
				List<String> values = headers.values(name);
				// If the header repeats, only its first value is kept. The loop stops at the first
				// matching name.
				if ( !values.isEmpty() )etag = values.get(0);
				break;
			}
		}
		return etag;
	}
}
