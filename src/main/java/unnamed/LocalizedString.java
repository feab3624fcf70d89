package unnamed;

/**
 * Текстовая строка с ключом для адаптации под разные языки.
 * В конструкторе объект заносится в LocaleStrings.cache по ключу.
 */
public final class LocalizedString
{
    public String key;
    public String text;

    public LocalizedString(String localeKey)
    {
        // The key is registered but not stored in the key field.
        LocaleStrings.cache.put(localeKey, this);
    }
}
