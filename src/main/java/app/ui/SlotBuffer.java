/*
 * Pairs a coroutine context with two arrays of the same length, values and slots, sized by
 * capacity, plus a mutable int index starting at 0.
 */
package app.ui;

import kotlin.coroutines.CoroutineContext;

public final class SlotBuffer
{
	public final CoroutineContext owner;

	public final Object[] values;

	public final ValueAccessor[] slots;

	public int index;

	public SlotBuffer(CoroutineContext owner, int capacity)
	{
		this.owner = owner;

		values = new Object[capacity];
		slots = new ValueAccessor[capacity];
	}
}
