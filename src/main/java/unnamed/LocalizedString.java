package unnamed;

/**
 * A game's title and text in the current language.
 * The constructor enters the object in LocaleStrings.cache under its id.
 */
public final class LocalizedString
{
    public String title;
    public String text;

    public LocalizedString(String id)
    {
        // The id is registered but not stored in a field.
        LocaleStrings.cache.put(id, this);
    }
}
