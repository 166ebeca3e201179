package com.google.android.gms.games;

/**
 * Stand-in for Play Games' wrapper of loaded data.
 */
public class AnnotatedData<T> {
	private final T m_data;

	public AnnotatedData(T data) {
		m_data = data;
	}

	public T get() {
		return m_data;
	}
}
