/*
 * Deferred agent work. Each run makes two agent calls, then, unless skipDelay is set, posts a
 * DelayedStartRunnable wrapping this object to agent.n after FlurryAgent.g milliseconds. While
 * FlurryAgent.l is set, it finally calls U.b().
 */
package com.flurry.android;

import android.content.Context;

// Runnable for activity start callbacks.
final class AgentStartRunnable implements Runnable {

	/**
	 * These two fields are package-visible so that DelayedStartRunnable can read them when it
	 * fires.
	 */
	final FlurryAgent agent;
	final Context context;
	private boolean skipDelay;

	AgentStartRunnable(FlurryAgent thisAgent, boolean skipDelay, Context context) {
		agent = thisAgent;
		this.skipDelay = skipDelay;
		this.context = context;
	}

	@Override
	public final void run() {
		FlurryAgent.access$5900(agent);
		agent.i();
		if (!skipDelay) {
			agent.n.postDelayed(new DelayedStartRunnable(this), FlurryAgent.g);
		}
		if (FlurryAgent.l) {
			agent.U.b();
		}
	}

}
