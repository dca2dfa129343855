/*
 * Tracks one of four timed phases, each with its own start time, and reports progress against the
 * phase length.
 */
package app.ui.callbacks;

public final class StateTimer {
	private int phase = 0;
	private long startTime = System.currentTimeMillis();
	private long phaseOneStart;
	private long phaseTwoStart;
	private long phaseThreeStart;

	/**
	 * Returns elapsed time minus the phase length: 5000 ms for phase 0, 4000 for 1, 6000 for 2 and
	 * 3. The result is negative while time remains and passes zero when the phase is over. For
	 * example, phase 0 started 2000 ms ago gives 2000 − 5000 = −3000. Any other phase returns 0.
	 */
	public final long getRemainingMillis() {
		long now;
		long remaining;
		switch(this.phase) {
		case 0:
			remaining = 5000L;
			now = System.currentTimeMillis();
			remaining = now - this.startTime - remaining;
			break;
		case 1:
			remaining = 4000L;
			now = System.currentTimeMillis();
			remaining = now - this.phaseOneStart - remaining;
			break;
		case 2:
			remaining = 6000L;
			now = System.currentTimeMillis();
			remaining = now - this.phaseTwoStart - remaining;
			break;
		case 3:
			remaining = 6000L;
			now = System.currentTimeMillis();
			remaining = now - this.phaseThreeStart - remaining;
			break;
		default:
			remaining = 0L;
			break;
		}
		return remaining;
	}

	public final int getPhase() {
		return phase;
	}

	public final void beginPhaseOne() {
		this.phase = 1;
		this.phaseOneStart = System.currentTimeMillis();
	}

	public final void beginPhaseTwo() {
		this.phase = 2;
		this.phaseTwoStart = System.currentTimeMillis();
	}

	public final void beginPhaseThree() {
		// A request for phase three is ignored while in phase 1.
		if(this.phase != 1) {
			this.phase = 3;
			this.phaseThreeStart = System.currentTimeMillis();
		}
	}

	/**
	 * Returns to phase 0 and restarts its clock; the timestamps for phases 1 to 3 go back to 0.
	 */
	public final void reset() {
		this.phase = 0;
		this.phaseThreeStart = this.phaseTwoStart = this.phaseOneStart = 0L;
		this.startTime = System.currentTimeMillis();
	}
}
