package com.wellevik.tasks.sync;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.database.Tag;
import com.wellevik.models.network.SendTagsRequest;
import com.wellevik.models.network.SendTagsResponse;
import com.wellevik.tasks.NetworkTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads the device tags and completes with the tag map returned by the server.
 */
public class UploadTagsTask extends NetworkTask<SendTagsResponse, Map<String,String>> {

	private List<Tag> mTags;

	public UploadTagsTask(final WelleVikController welleVikController, final List<Tag> tags){
		super(welleVikController);
		mTags = tags;
	}

	@Override
	protected Call<SendTagsResponse> onRequest() {
		//prepare the out-map of tags
		Map<String,String> tags = new HashMap<>();
		//check if there are any tag to send
		if (mTags!=null && !mTags.isEmpty()){
			//convert each tag object to the corresponding request entry <String,String>
			for (Tag tag:mTags)tags.put(tag.getKey(),tag.getValue());
		}
		//create the network request
		Call<SendTagsResponse> call = getNetworkManager()
				.getDevicesResource()
				.sendTags(
						getController().getDeviceManager().getApplicationKey(),
						getController().getDeviceManager().getDeviceKey(),
						new SendTagsRequest(tags));
		//all done
		return call;
	}

	@Override
	protected void onResponse(Response<SendTagsResponse> response) {
		//check if response was successful
		if (!response.isSuccessful()){
			String message = "Received unexpected Status Code [" + response.code() + "].";
			//is the error related to missing device key? set the specific throwable
			if (response.code()== 404)failTask(message,new PmaDeviceDeletedError());
			else failTask(message);
			return;
		}
		//is there an actual body?
		SendTagsResponse body = response.body();
		if (body==null){
			failTask("Response body is empty or corrupt.");
			return;
		}
		//is there the data structure?
		SendTagsResponse.Data data = body.getData();
		// A missing body or data block fails, but a missing tag map completes with an empty map,
		// so the result is never null.
		if (data==null){
			failTask("Response body is empty or corrupt.");
			return;
		}
		//is there the map of tags?
		Map<String,String> tags = data.getTags();
		//bind the resulting tags;
		finishTask(tags==null?new HashMap<String, String>():tags);
	}
}
