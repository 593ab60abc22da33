/*
 * Holds one user row behind several accessor names, so callers using different naming schemes
 * share the same six fields. The two id setters write the one id field. The key, name and image
 * getters are aliases for the user name, display name and avatar URL. title has no setter here, so
 * it keeps its default null. The search-facing getters split nothing: the whole name is returned
 * as the first name.
 */
package com.eltero.items;

/**
 * One user in a list of contacts, speakers or nearby users. The id is the user's auxiliary id
 * (what contact requests are sent to), the key the user name.
 */
public class ContactItem {
    private int id;
    private String userName;
    private String name;
    private String title;
    private String company;
    private String avatarUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setAuxiliaryId(int id) { this.id = id; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getKey() { return userName; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFullName() { return name; }
    public void setFullName(String name) { this.name = name; }

    public String getTitle() { return title; }

    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }

    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getImageUrl() { return avatarUrl; }

    // The search filter matches firstName + lastName + email; the whole name is the first part.
    public String getFirstName() { return name; }
    /**
     * These return empty strings rather than null because Java string concatenation turns null
     * into the text "null", which would then be part of the searched string.
     */
    public String getLastName() { return ""; }
    public String getEmail() { return ""; }
}
