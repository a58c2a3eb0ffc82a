package ru.zalritia.android.geocam;

public final class TagInfo {
	public static final TagInfo DEFAULT = new TagInfo(0L, "default");
	
	public final long id;
	public final String name;
	public String description;
	public String[] values;

	public TagInfo(final long id, final String name) {
		this.id = id;
		this.name = name;
	}
	
	public TagInfo(final String name) {
		// Name-only tags get id -1, which differs from DEFAULT's id 0.
		id = -1L;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return id + " : " + name;
	}
}
