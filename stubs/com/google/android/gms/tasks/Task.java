package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task: the stand-in clients finish their work before they
 * return one, so a listener added to it is called at once.
 */
public class Task<TResult> {
	private final boolean m_bSuccessful;
	private final TResult m_result;

	private Task(boolean bSuccessful, TResult result) {
		m_bSuccessful = bSuccessful;
		m_result = result;
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(true, result);
	}

	public static <T> Task<T> forFailure() {
		return new Task<T>(false, null);
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	public boolean isSuccessful() {
		return m_bSuccessful;
	}

	public TResult getResult() {
		return m_result;
	}
}
