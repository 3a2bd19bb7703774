/*
 * Wraps one BroadcastReceiver and one IntentFilter so a callback can be registered for a set of
 * actions, either on the Context or through LocalBroadcastManager, and later unregistered the same
 * way. The static factories fill the filter and register in a single step. localMode records which
 * route was used, so unregisterReceiver and unregisterLocalReceiver both reach the matching
 * manager. registered tracks whether a registration is believed active.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util2.PrintUtils;

public final class BroadcastRegister {
	private BroadcastRegister(Context context, BroadcastRegister.ReceiveCallback callback) {
		super();
		this.localMode = false;
		this.registered = false;
		this.context = context;
		this.intentFilter = new IntentFilter();
		this.receiver = new ReceiverAdapter(callback);
	}

	/**
	 * A null array adds nothing, leaving a filter that matches no action.
	 */
	private void addActions(String... names) {
		if (names != null) {
		  String[] actions = names;
		  int action_length = actions.length;

			// The index advances inside the body and the update clause leaves the length as it is,
			// so each action is added once, in array order.
			for(int i = 0; i < action_length; action_length = action_length) {
				intentFilter.addAction(actions[i]);
				++i;

			}
		}

	}

	private final Context context;
	private final IntentFilter intentFilter;
	private final BroadcastRegister.ReceiverAdapter receiver;
	private boolean localMode;
	private boolean registered;

	/**
	 * A failure is only logged and leaves both flags untouched, so isRegistered stays false after
	 * a failed first registration.
	 */
	public void registerReceiver() {
		try {
			this.context.registerReceiver(this.receiver, this.intentFilter);
			this.localMode = false;
			this.registered = true;
		} catch (Exception e) {
			PrintUtils.error("BroadcastRegister", "广播注册失败。", e);
		}

	}

	public final void registerLocalReceiver() {
		try {
			LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, this.intentFilter);
			this.localMode = true;
			this.registered = true;
		} catch (Exception e) {
			PrintUtils.error("BroadcastRegister", "广播注册失败。", e);
		}

	}

	/**
	 * Routes by localMode to the manager used at registration. registered is cleared in finally
	 * even when unregistering throws.
	 */
	public void unregisterReceiver() {
		try {
			if (this.localMode) {
				this.unregisterLocalReceiver();
			} else {
				this.context.unregisterReceiver(this.receiver);
			}
		} catch (Exception e) {
			PrintUtils.error("BroadcastRegister", "广播注销失败。", e);
		} finally {
			this.registered = false;
		}

	}

	/**
	 * When the receiver was registered on the Context, this defers to unregisterReceiver. Either
	 * method therefore undoes either kind of registration.
	 */
	public void unregisterLocalReceiver() {
		try {
			if (this.localMode) {
				LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
			} else {
				this.unregisterReceiver();
			}
		} catch (Exception e) {
			PrintUtils.error("BroadcastRegister", "广播注销失败。", e);
		} finally {
			this.registered = false;
		}

	}

	public boolean isRegistered() {
		return this.registered;
	}

	/**
	 * The register is returned even if registration failed, so callers should check isRegistered.
	 */
	public static BroadcastRegister createAndRegister(Context context, BroadcastRegister.ReceiveCallback callback, String... actions) {
		BroadcastRegister register = new BroadcastRegister(context, callback);
		register.addActions(actions);
		register.registerReceiver();
		return register;
	}

	public static BroadcastRegister createAndRegisterLocal(Context context, BroadcastRegister.ReceiveCallback callback, String... actions) {
		BroadcastRegister register = new BroadcastRegister(context, callback);
		register.addActions(actions);
		register.registerLocalReceiver();
		return register;
	}

	/**
	 * Forwards every broadcast to the callback, and drops it silently when the callback is null.
	 */
	private static class ReceiverAdapter extends BroadcastReceiver {
		private ReceiveCallback callback;

		ReceiverAdapter(ReceiveCallback callback) {
			super();
			this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (this.callback != null) {
				this.callback.onBroadcastReceived(context, intent);
			}

		}
	}

	public interface ReceiveCallback {
		void onBroadcastReceived(Context context, Intent intent);
	}
}
