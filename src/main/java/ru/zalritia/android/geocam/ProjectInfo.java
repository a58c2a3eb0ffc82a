/*
 * Value object pairing a project id with its name, plus mutable tagName and smapNames; toString
 * joins id and name, giving 0 : default for DEFAULT.
 */
package ru.zalritia.android.geocam;

public final class ProjectInfo {
	public static final ProjectInfo DEFAULT = new ProjectInfo(0L, "default");
	
	public final long id;
	public final String name;
	public String tagName;
	public String[] smapNames;

	public ProjectInfo(final long id, final String name) {
		this.id = id;
		this.name = name;
	}
	
	public ProjectInfo(final String name) {
		// Name-only projects get id -1, which differs from DEFAULT's id 0.
		id = -1L;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return id + " : " + name;
	}
}
