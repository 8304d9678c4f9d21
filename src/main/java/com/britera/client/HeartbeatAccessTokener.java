/*
 * Keeps a session alive by calling the manager's heartbeat on a background timer that the
 * constructor starts at once, and storing each returned access token back into the manager. The
 * given token is read only to pick the refresh interval; the user login is kept just to be handed
 * back. stop cancels the timer for good, since start is private and only the constructor calls it.
 */
package com.britera.client;

import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.rest.AccessToken;
import com.britera.entity.rest.UserLogin;
import com.britera.entity.rest.response.Response;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeartbeatAccessTokener {

	private final UserLogin userLogin;
	private BriteraManager briteraManager;
	private final AccessToken accessToken;
	private Timer refresher;
	private Logger logger = Logger.getLogger(this.getClass().getName());

	public HeartbeatAccessTokener(BriteraManager briteraManager, AccessToken accessToken, UserLogin userLogin) {
		this.briteraManager = briteraManager;
		this.accessToken = accessToken;
		this.userLogin = userLogin;
		start();
	}

	private void start() {

		refresher = new Timer("HB");

		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				refreshAccessToken();
			}
		};

		// The interval is a quarter of the token's remaining life, with that life floored at 40000
		// ms: a token valid for 1200000 ms more refreshes every 300000 ms, while an expired or
		// nearly expired one refreshes every 10000 ms.
		long differenceFromNowToValidity = Math.max(40000, accessToken.getValidTo().getTime() - (new Date()).getTime());
		refresher.schedule(tt, differenceFromNowToValidity / 4, differenceFromNowToValidity / 4);

	}

	public void stop() {
		if (refresher != null) {
			refresher.cancel();
			refresher.purge();
			refresher = null;
		}
	}

	/**
	 * A null heartbeat response clears the manager's token; a NotConnectedException is only
	 * logged, so the previous token stays in place.
	 */
	private void refreshAccessToken() {
		try {
			Response response = briteraManager.heartBeat();
			if (response != null) {
				briteraManager.setAccessToken(response.getAccessToken());
			}
			else {
				briteraManager.setAccessToken(null);
			}
		} catch (NotConnectedException e) {
			logger.log(Level.WARNING, "" + e);
			e.printStackTrace();
		}
	}

	public UserLogin getLastUserLogin() {
		return userLogin;
	}

}
