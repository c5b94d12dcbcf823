/*
 * A plain mutable holder for profile fields; nothing here validates or fills them.
 */
package app.callbacks;

public final class ProfileDraft {
	public String name;
	public String bio;
	public String location;
	public int gender;
	public String avatarPath;
	public boolean isEnabled;
	public boolean isPublic;
}
