/*
 * Carries a context and a flag into deferred work on the agent. When run, it makes a preliminary
 * agent call only while q_2 is false, then always passes both values on.
 */
package com.flurry.android;

import android.content.Context;

// Runnable for activity resume callbacks.
final class AgentResumeRunnable implements Runnable {

	private Context context;
	private FlurryAgent agent;
	private boolean flag;

	AgentResumeRunnable(FlurryAgent thisAgent, Context context, boolean flag) {
		agent = thisAgent;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public final void run() {
		if (!agent.q_2) {
			FlurryAgent.access$3700(agent, context);
		}

		FlurryAgent.access$4200(agent, context, flag);
	}

}
