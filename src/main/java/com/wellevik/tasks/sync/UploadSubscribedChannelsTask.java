package com.wellevik.tasks.sync;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.database.SubscribedChannel;
import com.wellevik.models.network.SubscribedChannelsRequest;
import com.wellevik.models.network.SubscribedChannelsResponse;
import com.wellevik.tasks.NetworkTask;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Completed                      - indicates that subscribed channels were successfully uploaded;<br>
 * Failed                         - indicates that an unexpected status code was received;
 *                                  Status Code 404 fails with {@link PmaDeviceDeletedError};<br>
 */
public class UploadSubscribedChannelsTask extends NetworkTask<SubscribedChannelsResponse,Void>{

	/**
	 * Read when onRequest builds the request. It must not be null, because its size is taken.
	 */
	private List<SubscribedChannel> mSubscribedChannels;

	public UploadSubscribedChannelsTask(final WelleVikController welleVikController,final  List<SubscribedChannel> subscribedChannels){
		super(welleVikController);
		mSubscribedChannels = subscribedChannels;
	}

	@Override
	protected Call<SubscribedChannelsResponse> onRequest() {
		//prepare the array of channel's names
		List<String> names = new ArrayList<>(mSubscribedChannels.size());
		//retrieve the name of each subscribed channel
		for (SubscribedChannel subscribedChannel: mSubscribedChannels)names.add(subscribedChannel.getName());
		//create the network request
		Call<SubscribedChannelsResponse> call = getNetworkManager()
				.getChannelsResource()
				.sendSubscribedChannels(
								getController().getDeviceManager().getApplicationKey(),
								getController().getDeviceManager().getDeviceKey(),
								new SubscribedChannelsRequest(names));
		//all done
		return call;
	}

	@Override
	protected void onResponse(Response<SubscribedChannelsResponse> response) {
		//check if response was successful
		if (response.isSuccessful()) finishTask(null);
		//no. something else is wrong!
		else {
			String message = "Received unexpected Status Code [" + response.code() + "].";
			//is the error related to missing device key? set the specific throwable
			if (response.code()== 404)failTask(message,new PmaDeviceDeletedError());
			else failTask(message);
		}
	}

}
