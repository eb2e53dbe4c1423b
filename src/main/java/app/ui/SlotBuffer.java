package app.ui;

public final class SlotBuffer
{
	public final PropertyKey owner;

	public final Object[] values;

	public final ValueAccessor[] slots;

	public int index;

	public SlotBuffer(PropertyKey owner, int capacity)
	{
		this.owner = owner;

		// values and slots are parallel arrays of equal length, and index starts at 0.
		values = new Object[capacity];
		slots = new ValueAccessor[capacity];
	}
}
