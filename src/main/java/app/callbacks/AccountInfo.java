/*
 * Plain mutable holder for one account row's texts, image address and flags.
 */
package app.callbacks;

public final class AccountInfo {

    public String title;
    public String subtitle;

    public String imageUrl;

    public boolean enabled;
    public boolean selected;


}
