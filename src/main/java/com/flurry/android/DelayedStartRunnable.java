package com.flurry.android;

// Runnable posted with a delay by AgentStartRunnable.
final class DelayedStartRunnable implements Runnable {

	private AgentStartRunnable task;

	DelayedStartRunnable(AgentStartRunnable task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Reads agent and context from the AgentStartRunnable that posted it, when it runs.
		FlurryAgent.access$4900(task.agent, task.context);
	}

}
