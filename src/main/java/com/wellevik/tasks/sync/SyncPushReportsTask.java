package com.wellevik.tasks.sync;

import com.wellevik.WelleVikController;
import com.wellevik.database.dao.PushNotificationStatusDao;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.models.database.PushNotificationStatus;
import com.wellevik.models.network.SendingsStatusRequest;
import com.wellevik.tasks.NetworkTask;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Completed                      - indicates that push notification reports were successfully uploaded (Status Code 204);<br>
 * Failed                         - indicates that any other status code was received;<br>
 */
public class SyncPushReportsTask extends NetworkTask<ResponseBody,Void>{

	/**
	 * Held by reference and read only when onRequest builds the body. It must not be null.
	 */
	private List<PushNotificationReport> mReports;

	public SyncPushReportsTask(final WelleVikController welleVikController,final  List<PushNotificationReport> reports){
		super(welleVikController);
		mReports = reports;
	}

	@Override
	protected Call<ResponseBody> onRequest() {
		//fetch the dao for PushNotificationStatus
		PushNotificationStatusDao statusDao = getDatabaseManager().getPushNotificationStatusDao();
		//prepare the array of payloads
		List<SendingsStatusRequest.Status> statuses = new ArrayList<>(mReports.size());
		//fetch the statuses with ids 1 and 2 in advance
		PushNotificationStatus delivered    = statusDao.getById(PushNotificationStatus.TYPE_DELIVERED);
		// Status rows 1 and 2 are looked up once, not once per report. A row must exist if any
		// report carries its id, because getName() is called on it.
		PushNotificationStatus opened       = statusDao.getById(PushNotificationStatus.TYPE_OPENED);
		//loop through each push notification status
		for (int i= 0; i< mReports.size(); i++){
			//fetch the push notification report
			PushNotificationReport report = mReports.get(i);
			//retrieve the status name from the status table
			String statusName;
			// Ids 1 and 2 map to the names loaded above. Any other id is sent as "undefined" and
			// is not rejected.
			if (report.getStatusId()==PushNotificationStatus.TYPE_DELIVERED){
				statusName = delivered.getName();
			}
			else if (report.getStatusId()==PushNotificationStatus.TYPE_OPENED){
				statusName = opened.getName();
			}
			else statusName = "undefined";
			//create the report status
			statuses.add(
					new SendingsStatusRequest.Status(
							report.getSendingKey(), statusName
					)
			);
		}
		//create the network request
		String deviceKey = getController().getDeviceManager().getDeviceKey();
		// An empty report list still sends a request, with an empty status list.
		SendingsStatusRequest body = new SendingsStatusRequest(statuses);
		Call<ResponseBody> call = getNetworkManager()
				.getSendingsResource()
				.reportSendingsStatus(deviceKey, body);
		//all done
		return call;
	}

	@Override
	protected void onResponse(Response<ResponseBody> response) {
		//check if response was successful
		if (response.code()==204){
			finishTask(null);
		}
		//something is wrong!
		else failTask("Was expecting Status Code [" + 204 + "], but received [" + response.code() + "].");
	}
}
