/*
 * Mutable holder of nine strings and two lists of FileEntry, filled by setters and copied through
 * clone. clone relies on Object.clone, which copies field references, so the copy and the original
 * share the same two ArrayList objects. Adding or removing an element through either one shows in
 * both, while replacing a list with a setter affects only the object it is called on.
 */
package app.activity.model;

import java.util.ArrayList;

/**
 * Mutable settings holder. The two lists hold the FileEntry form fields of one sign-up item.
 */
public class Settings2 implements Cloneable {

    private String alias;
    private String host;
    private String prefix;
    private String suffix;
    private String token;
    private ArrayList<FileEntry> items;
    private ArrayList<FileEntry> entries;
    private String name;
    private String version;
    private String language;
    private String locale;

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ArrayList<FileEntry> getEntries() {
        return entries;
    }

    public ArrayList<FileEntry> getItems() {
        return items;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public String getAlias() {
        return alias;
    }

    public String getHost() {
        return host;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Takes a raw ArrayList, so a list of other types is accepted with only an unchecked warning.
     * It then fails with a ClassCastException when an element is later read as FileEntry.
     */
    public void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    /**
     * The same raw-type rule as in setEntries applies to items.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
