/*
 * Keeps two local tables, the application's available channels and the device's channel
 * subscriptions, and reconciles each with the server. Public calls wrap their work in private
 * ModuleTask subclasses that run either synchronously or with a callback. Every task that writes
 * to the tables, including both sync tasks, goes through the shared lock. Subscription edits are
 * never deleted directly: they set the row's deleted and synced flags and then ask the sync
 * manager for a subscription sync. That sync uploads the rows, marks them synced and only then
 * purges the deleted ones.
 */
package com.wellevik;

import android.text.TextUtils;
import android.util.Pair;

import com.wellevik.database.dao.ApplicationChannelsDao;
import com.wellevik.database.dao.DataVersionDao;
import com.wellevik.database.dao.SubscribedChannelsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.Channel;
import com.wellevik.models.ChannelImpl;
import com.wellevik.models.database.ApplicationChannel;
import com.wellevik.models.database.SubscribedChannel;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.sync.FetchApplicationChannelsTask;
import com.wellevik.tasks.sync.UploadSubscribedChannelsTask;
import com.wellevik.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelManagerImpl extends AbstractModuleManager implements ChannelManager {

	private static final Tag TAG = Tag.CHANNELS;
	
	/**
	 * The controller's lock, shared with the device, push and tag managers. The sync tasks and every
	 * task passed to withLock take it, so a sync and a local subscription edit do not run at the
	 * same time. It is fair, so waiting threads take it in arrival order.
	 */
	private ReentrantLock mLock;

	ChannelManagerImpl(ReentrantLock lock) {
		mLock = lock;
	}
	
	/**
	 * A null task result is reported as false, so callers always get a plain boolean even when the
	 * task produced nothing.
	 */
	public boolean syncApplicationChannels() {
		Boolean result = new SyncApplicationChannelsTask(this).withLock(mLock).execute();
		return result != null ? result : false;
	}
	
	public boolean syncSubscribedChannels() {
		Boolean result = new SyncSubscribedChannelsTask(this).withLock(mLock).execute();
		return result != null ? result : false;
	}

	/**
	 * Takes the lock directly rather than through a task, so flagging every row unsynced cannot
	 * interleave with a running sync or subscription edit. Only a successful flag update triggers
	 * the resync; on failure it only logs an error.
	 */
	void notifySubscribedChannelsToResync() {
		mLock.lock();
		try {
			if (getSubscribedChannelsDao().markAsUnsynced()) {
				Logger.i(TAG, "Marked all subscribed channels as unsynced.");
				getController().getSyncManager().syncSubscribedChannels();
			} else {
				Logger.e(TAG, "Could not mark all subscribed channels as unsynced.");
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Runs without withLock, so this read is not serialized against syncs or subscription edits.
	 */
	@Override
	public List<Channel> getApplicationChannels() {
		return new GetApplicationChannelsTask(this).execute();
	}

	@Override
	public void getApplicationChannels(ResultCallback<List<Channel>> callback) {
		if (callback == null)
			throw new NullPointerException("Argument [callback] cannot be NULL.");

		new GetApplicationChannelsTask(this).execute(callback);
	}

	@Override
	public List<Channel> getSubscribedChannels() {
		return new GetSubscribedChannelsTask(this).execute();
	}

	@Override
	public void getSubscribedChannels(ResultCallback<List<Channel>> callback) {
		if (callback == null)
			throw new NullPointerException("Argument [callback] cannot be NULL.");

		new GetSubscribedChannelsTask(this).execute(callback);
	}

	@Override
	public boolean isSubscribedToChannel(String channel) {
		// TextUtils.isEmpty also rejects "", so an empty name throws NullPointerException just
		// like null.
		if (TextUtils.isEmpty(channel))
			throw new NullPointerException("Argument [channel] cannot be NULL or empty.");

		return new IsSubscribedToChannelTask(this, channel).execute();
	}

	@Override
	public void isSubscribedToChannel(String channel, ResultCallback<Boolean> callback) {
		if (TextUtils.isEmpty(channel))
			throw new NullPointerException("Argument [channel] cannot be NULL or empty.");
		if (callback == null)
			throw new NullPointerException("Argument [callback] cannot be NULL.");

		new IsSubscribedToChannelTask(this, channel).execute(callback);
	}

	@Override
	public boolean addSubscribedChannels(String... channels) {
		return addSubscribedChannels(CollectionUtils.arrayToList(channels));
	}

	/**
	 * A null callback falls back to the synchronous list overload and discards its boolean,
	 * instead of throwing as the list overload with a callback would.
	 */
	@Override
	public void addSubscribedChannels(Callback callback, String... channels) {
		if (callback == null) {
			addSubscribedChannels(CollectionUtils.arrayToList(channels));
		} else {
			addSubscribedChannels(callback, CollectionUtils.arrayToList(channels));
		}
	}

	@Override
	public boolean addSubscribedChannels(List<String> channels) {
		if (channels == null)
			throw new NullPointerException("Argument [channelNames] cannot be NULL.");

		// Succeeds even if some names are skipped or fail to insert; see SubscribeToChannelsTask.
		return new SubscribeToChannelsTask(this, channels).withLock(mLock).execute();
	}

	@Override
	public void addSubscribedChannels(Callback callback, List<String> channels) {
		if (callback == null)
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		if (channels == null)
			throw new NullPointerException("Argument [channelNames] cannot be NULL.");

		new SubscribeToChannelsTask(this, channels).withLock(mLock).execute(callback);
	}

	@Override
	public boolean removeSubscribedChannels(String... channels) {
		return removeSubscribedChannels(CollectionUtils.arrayToList(channels));
	}

	/**
	 * Unlike the add variant, a null callback is passed through to the list overload, which throws
	 * NullPointerException.
	 */
	@Override
	public void removeSubscribedChannels(Callback callback, String... channels) {
		removeSubscribedChannels(callback, CollectionUtils.arrayToList(channels));
	}

	@Override
	public boolean removeSubscribedChannels(List<String> channels) {
		if (channels == null)
			throw new NullPointerException("Argument [channelNames] cannot be NULL.");

		return new RemoveSubscribedChannelsTask(this, channels).withLock(mLock).execute();
	}

	@Override
	public void removeSubscribedChannels(Callback callback, List<String> channels) {
		if (callback == null)
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		if (channels == null)
			throw new NullPointerException("Argument [channelNames] cannot be NULL.");

		new RemoveSubscribedChannelsTask(this, channels).withLock(mLock).execute(callback);
	}
	
	@Override
	public boolean removeAllSubscribedChannels() {
		return new RemoveAllSubscribedChannelsTask(this).withLock(mLock).execute();
	}
	
	@Override
	public void removeAllSubscribedChannels(Callback callback) {
		if (callback == null)
			throw new NullPointerException("Argument [callback] cannot be NULL.");
		
		new RemoveAllSubscribedChannelsTask(this).withLock(mLock).execute(callback);
	}

	@Override
	public boolean setSubscribedChannels(String... channels) {
		return setSubscribedChannels(CollectionUtils.arrayToList(channels));
	}
	
	@Override
	public void setSubscribedChannels(Callback callback, String... channels) {
		setSubscribedChannels(callback, CollectionUtils.arrayToList(channels));
	}

	/**
	 * Clears all subscriptions and then adds the new list as two separately locked tasks, so
	 * another locked task can run in between. A null or empty list just clears and returns true; a
	 * failed clear returns false without adding. For example, ["a","b"] returns whatever
	 * addSubscribedChannels returns after the clear succeeds.
	 */
	@Override
	public boolean setSubscribedChannels(List<String> channels) {
		if (removeAllSubscribedChannels()) {
			if (channels != null && channels.isEmpty() == false) {
				return addSubscribedChannels(channels);
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Chains the two steps through RemoveAllSubscribedChannelsCallback: the add starts only from
	 * the clear's onSuccess, and that callback decides whether the add runs at all.
	 */
	@Override
	public void setSubscribedChannels(Callback callback, List<String> channelNames) {
		removeAllSubscribedChannels(new RemoveAllSubscribedChannelsCallback(
				callback, channelNames));
	}

	/**
	 * Each accessor fetches the DAO from the controller's database manager on every call instead
	 * of caching it.
	 */
	private ApplicationChannelsDao getApplicationChannelsDao() {
		return getController().getDatabaseManager().getApplicationChannelsDao();
	}

	private SubscribedChannelsDao getSubscribedChannelsDao() {
		return getController().getDatabaseManager().getSubscribedChannelsDao();
	}

	private DataVersionDao getDataVersionDao() {
		return getController().getDatabaseManager().getDataVersionDao();
	}
	
	/**
	 * Fetches the application channel list and its ETag from the server and replaces the local
	 * table.
	 */
	private class SyncApplicationChannelsTask extends ModuleTask<Boolean> {

		public SyncApplicationChannelsTask(ModuleManager manager) {
			super(manager);
		}
		
		@Override
		protected void onExecute(ModuleManager manager) {
			FetchApplicationChannelsTask syncTask = new FetchApplicationChannelsTask(
					getController());
			
			@SuppressWarnings("unchecked")
			Pair<List<String>, String> result = syncTask.execute();
			
			// A canceled fetch counts as success (result true), so syncApplicationChannels reports
			// only failures as false.
			if (syncTask.getStatus() ==
					com.wellevik.tasks.NetworkTask.Status.CANCELED) {
				cancelTask(syncTask.getCancellationReason());
				setResult(true);
				return;
			}
			
			if (syncTask.getStatus() ==
					com.wellevik.tasks.NetworkTask.Status.FAILED) {
				failTask(syncTask.getFailureReason());
				setResult(false);
				return;
			}
			
			List<String> channels = result.first;
			String etag = result.second;
			
			// The ETag is stored only after the replace succeeds, so a failed replace never
			// records a version for data that was not written.
			boolean replaceSucceeded = getApplicationChannelsDao().replace(channels);
			
			if (replaceSucceeded) {
				getDataVersionDao().setApplicationChannelsETag(etag);
				setResult(true);
			} else {
				failTask("Replacing application channels failed.");
				setResult(false);
			}
		}
	}
	
	/**
	 * Uploads the current subscription rows and then reconciles local state. The order matters:
	 * rows are marked synced only after the upload succeeds, and deleted rows are purged only
	 * after that, so a failed upload leaves every pending deletion and subscription to be retried.
	 */
	private class SyncSubscribedChannelsTask extends ModuleTask<Boolean> {

		public SyncSubscribedChannelsTask(ModuleManager manager) {
			super(manager);
		}
		
		@Override
		protected void onExecute(ModuleManager manager) {
			// First check if there are channels to sync
			if (getSubscribedChannelsDao().hasUnsyncedData() == false) {
				// Having nothing unsynced is treated as a successful, canceled run rather than a
				// failure.
				cancelTask("No subscribed channels to sync.");
				setResult(true);
				return;
			}
			
			// Remove invalid channels
			if (getSubscribedChannelsDao().cleanInvalidChannels() == false) {
				failTask("Cleaning invalid channels failed.");
				setResult(false);
				return;
			}
			
			// Get a list of subscribed channels to sync
			List<SubscribedChannel> subscribedChannels = getSubscribedChannelsDao().getSubscribed();
			
			// Upload the channels to sync to server
			UploadSubscribedChannelsTask uploadTask = new UploadSubscribedChannelsTask(
					getController(), subscribedChannels);
			
			// The uploaded list is the same object later passed to markAsSynced, so only rows that
			// were actually sent get marked.
			uploadTask.execute();
			
			if (uploadTask.getStatus() ==
					com.wellevik.tasks.NetworkTask.Status.CANCELED) {
				cancelTask(uploadTask.getCancellationReason());
				setResult(true);
				return;
			}
			
			if (uploadTask.getStatus() ==
					com.wellevik.tasks.NetworkTask.Status.FAILED) {
				Throwable error = uploadTask.getFailureReason();
				
				// The device manager is notified, but the task still fails below and the rows stay
				// unsynced.
				if (error instanceof PmaDeviceDeletedError) {
					// Notify device manager that this device has been
					// deleted from server.
					getController().getDeviceManager().notifyDeviceDeletedFromServer();
				}
				
				failTask(uploadTask.getFailureReason());
				setResult(false);
				return;
			}
			
			// Mark subscriptions as synced
			if (getSubscribedChannelsDao().markAsSynced(subscribedChannels) == false) {
				failTask("Marking subscribed channels as synced failed.");
				setResult(false);
				return;
			}
			
			// Clean deleted channels
			boolean cleanSucceeded = getSubscribedChannelsDao().cleanDeletedChannels();
			
			// Marking has already succeeded at this point, so if this purge fails the deleted rows
			// remain but are no longer flagged for upload.
			if (cleanSucceeded == false) {
				failTask("Cleaning deleted subscribed channels failed.");
				setResult(false);
				return;
			}
			
			setResult(true);
		}
	}
	
	/**
	 * Maps every application channel row to a ChannelImpl that carries only the name.
	 */
	private class GetApplicationChannelsTask extends ModuleTask<List<Channel>> {

		public GetApplicationChannelsTask(ModuleManager manager) {
			super(manager);
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			List<ApplicationChannel> dbChannels = getApplicationChannelsDao().getAll();
			List<Channel> channels = new ArrayList<Channel>(dbChannels.size());
			
			for (ApplicationChannel entry : dbChannels) {
				Channel channel = new ChannelImpl(entry.getName());
				channels.add(channel);
			}
			
			// Builds one newline-prefixed line per channel name; with no channels the string is
			// empty and "[empty]" is logged instead.
			if (Logger.isDebugFullAllowed()) {
				StringBuilder sb = new StringBuilder();
				
				for (Channel channel : channels) {
					sb.append("\n");
					sb.append(channel.getName());
				}
				
				String channelsString = sb.toString();
				Logger.i(Tag.CHANNELS,
						"Application channels fetched: " +
						(TextUtils.isEmpty(channelsString) ?  "[empty]" : channelsString));
			}
			
			setResult(channels);
		}
	}
	
	/**
	 * Returns rows from getSubscribed as name-only channels; any filtering of deleted rows is left
	 * to that DAO query.
	 */
	private class GetSubscribedChannelsTask extends ModuleTask<List<Channel>> {

		public GetSubscribedChannelsTask(ModuleManager manager) {
			super(manager);
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			List<SubscribedChannel> dbChannels = getSubscribedChannelsDao().getSubscribed();
			List<Channel> channels = new ArrayList<Channel>();
			
			for (SubscribedChannel entry : dbChannels) {
				Channel channel = new ChannelImpl(entry.getName());
				channels.add(channel);
			}
			
			if (Logger.isDebugFullAllowed()) {
				StringBuilder sb = new StringBuilder();
				
				for (Channel channel : channels) {
					sb.append("\n");
					sb.append(channel.getName());
				}
				
				String channelsString = sb.toString();
				Logger.i(Tag.CHANNELS,
						"Subscribed channels fetched: " +
						(TextUtils.isEmpty(channelsString) ?  "[empty]" : channelsString));
			}
			
			setResult(channels);
		}
	}
	
	private class IsSubscribedToChannelTask extends ModuleTask<Boolean> {

		private String mChannel;
		
		public IsSubscribedToChannelTask(ModuleManager manager, String channelName) {
			super(manager);
			mChannel = channelName;
		}
		
		@Override
		protected void onExecute(ModuleManager manager) {
			SubscribedChannel dbChannel = getSubscribedChannelsDao().getByName(mChannel);
			// A row that exists but is flagged deleted counts as not subscribed, because removal
			// only sets the flag until the next sync purges the row.
			setResult(dbChannel != null && dbChannel.isDeleted() == false);
		}
	}
	
	/**
	 * Only names returned by the application channels lookup are processed, so an unknown name is
	 * silently skipped. For example, ["news","x"] with only "news" defined subscribes "news" and
	 * still returns true.
	 */
	private class SubscribeToChannelsTask extends ModuleTask<Boolean> {

		private List<String> mChannelNames;
		 
		public SubscribeToChannelsTask(ModuleManager manager, List<String> channelNames) {
			super(manager);
			mChannelNames = channelNames;
		}
		
		@Override
		protected void onExecute(ModuleManager manager) {
			List<ApplicationChannel> dbChannels = getApplicationChannelsDao()
					.getByNameList(mChannelNames);
			boolean changesMade = false;
			
			for (ApplicationChannel channel : dbChannels) {
				SubscribedChannel subscribedChannel = getSubscribedChannelsDao()
						.getByName(channel.getName());
				
				// Three cases: no row means insert a new one; a deleted row is revived; an
				// existing active row needs no change and triggers nothing.
				if (subscribedChannel == null) {
					// Channel doesn't exist in subscribed channels table yet
					subscribedChannel = new SubscribedChannel();
					subscribedChannel.setName(channel.getName());
					
					if (getSubscribedChannelsDao().insert(subscribedChannel)) {
						changesMade = true;
						Logger.i(TAG, "Subscribed to channel [" + channel.getName() + "].");
					} else {
						String msg = "Could not subscribe to channel [Channel=" +
								channel.getName() + "].";
						Logger.e(TAG, msg);
					}
					
				} else if (subscribedChannel.isDeleted()) {
					// Channel exists in subscribed channels but is marked as deleted.
					subscribedChannel.setDeleted(false);
					// Clearing synced makes the revived row count as unsynced data, so the next
					// subscription sync uploads it.
					subscribedChannel.setSynced(false);
					
					if (getSubscribedChannelsDao().update(subscribedChannel)) {
						changesMade = true;
						Logger.i(TAG, "Resubscribed to channel [" + channel.getName() + "].");
					} else {
						String msg = "Could not resubscribe to channel [Channel=" +
								channel.getName() + "].";
						Logger.e(TAG, msg);
					}
				}
			}
			
			// A sync is requested only when at least one row was written, so calls that change
			// nothing cause no network work.
			if (changesMade) {
				getController().getSyncManager().syncSubscribedChannels();
			}
			
			// Insert and update failures are only logged, so the result is true even when nothing
			// could be saved.
			setResult(true);
		}
	}
	
	/**
	 * Soft-deletes the subscriptions for the given names. The rows stay until a successful
	 * subscription sync has uploaded the deletion and purged them.
	 */
	private class RemoveSubscribedChannelsTask extends ModuleTask<Boolean> {

		private List<String> mChannelNames;
		 
		public RemoveSubscribedChannelsTask(ModuleManager manager, List<String> channelNames) {
			super(manager);
			mChannelNames = channelNames;
		}
		
		@Override
		protected void onExecute(ModuleManager manager) {
			// Names are looked up among application channels first, so a subscription whose name
			// no longer appears there is not matched by this task.
			List<ApplicationChannel> dbChannels = getApplicationChannelsDao()
					.getByNameList(mChannelNames);
			boolean changesMade = false;
			
			for (ApplicationChannel channel : dbChannels) {
				SubscribedChannel subscribedChannel = getSubscribedChannelsDao()
						.getByName(channel.getName());
				
				if (subscribedChannel == null) {
					// Channel doesn't exist in subscribed channels table yet
					String msg = "No subscribed channel to remove [Channel=" +
							channel.getName() + "].";
					Logger.w(TAG, msg);
					
				} else {
					// Channel exists
					subscribedChannel.setDeleted(true);
					// Setting synced to false is what makes the deletion visible to the next
					// subscription sync; without it the row would be purged locally but never
					// reported.
					subscribedChannel.setSynced(false);
					
					if (getSubscribedChannelsDao().update(subscribedChannel)) {
						changesMade = true;
						Logger.i(TAG, "Unsubscribed from channel [" + channel.getName() + "].");
					} else {
						String msg = "Could not unsubscribe from channel [" +
								channel.getName() + "].";
						Logger.e(TAG, msg);
					}
				}
			}
			
			if (changesMade) {
				getController().getSyncManager().syncSubscribedChannels();
			}
			
			setResult(true);
		}
	}

	private class RemoveAllSubscribedChannelsTask extends ModuleTask<Boolean> {

		public RemoveAllSubscribedChannelsTask(ModuleManager manager) {
			super(manager);
		}

		@Override
		protected void onExecute(ModuleManager manager) {
			// Works from getActive rather than from names, so it reaches every active subscription
			// regardless of the application channel table.
			List<SubscribedChannel> subscribedChannels = getSubscribedChannelsDao()
					.getActive();
			boolean changesMade = false;

			for (SubscribedChannel channel : subscribedChannels) {
				channel.setDeleted(true);
				channel.setSynced(false);

				if (getSubscribedChannelsDao().update(channel)) {
					changesMade = true;
					Logger.i(TAG, "Unsubscribed from channel [" + channel.getName() + "].");
				} else {
					String msg = "Could not update subscribed channel [Channel=" +
							channel.getName() + "].";
					Logger.e(
							Tag.CHANNELS, msg);
				}
			}

			// As in the other edit tasks, a subscription sync is requested only if some row
			// actually changed, and the result stays true even if some updates failed.
			if (changesMade) {
				getController().getSyncManager().syncSubscribedChannels();
			}

			setResult(true);
		}
	};
	
	/**
	 * Continues setSubscribedChannels after the asynchronous clear. On success it either starts
	 * the add with the caller's callback, which then receives the final outcome, or reports
	 * success directly when the list is null or empty. On failure it passes the clear's error
	 * straight to the caller, and no add is attempted.
	 */
	private class RemoveAllSubscribedChannelsCallback implements Callback {

		private Callback mCallback;
		private List<String> mChannelNames;
		
		RemoveAllSubscribedChannelsCallback(Callback callback, List<String> channelNames) {
			mCallback = callback;
			mChannelNames = channelNames;
		}
		
		@Override
		public void onSuccess() {
			if (mChannelNames != null
					&& mChannelNames.isEmpty() == false) {
				addSubscribedChannels(mCallback, mChannelNames);
			} else {
				mCallback.onSuccess();
			}
		}

		@Override
		public void onFailure(WelleVikError error) {
			mCallback.onFailure(error);
		}		
	};
}
