/*
 * Parses a people response body into a list of persons plus paging counts. parseJsonBody checks
 * whether the body's entry is an array or a single object and picks a matching Gson shape, so both
 * paths end with the same kind of list. The paging totals come from the shared parser base class.
 * Callers read the results through the getters after construction.
 */
package com.selravan.game.sdk.osapi.people;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanResponse;
import com.selravan.game.sdk.osapi.model.SelravanPerson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * The response for a Selravan people request.  The results can be retrieved via {@link SelravanPeopleResponse#getPersons getPersons}
 */
public final class SelravanPeopleResponse extends SelravanResponse {

    private List<SelravanPerson> _personList;
    private int _totalResults;
    private int _itemsPerPage;

    public SelravanPeopleResponse(Response response) throws IOException {
        super(response);
    }

    /**
     * Gson shape for a body whose entry is an array of persons.
     */
    private static class JsonListObject extends SelravanResponse.JsonParserObject {

        @SerializedName("entry")
        private List<SelravanPerson> _entries;

        public List<SelravanPerson> getEntries() {
            return _entries;
        }
    }

    /**
     * Gson shape for a body whose entry is one person; getEntries wraps it so callers get a list
     * either way.
     */
    private static class JsonObject extends SelravanResponse.JsonParserObject {
        @SerializedName("entry")
        private SelravanPerson _entry;
        private List<SelravanPerson> _entries;

        public List<SelravanPerson> getEntries() {
            // When entry is absent this returns the unset field, null, which parseJsonBody checks
            // for; each call with an entry builds a fresh one-element list.
            if (null != _entry) {
                _entries = new ArrayList<>();
                _entries.add(_entry);
            }

            return _entries;
        }
    }

    @Override
    protected void parseJsonBody() {
        // Created before the checks, so a failed or entry-less response leaves an empty list and
        // zero counts rather than null.
        _personList = new ArrayList<>();
        if (isSuccess() && hasEntryElement(_body)) {
            if (isEntryList(_body)) {
                JsonListObject obj = SelravanSdk.GsonHelper.fromJson(_body, JsonListObject.class);
                _totalResults = obj.getTotalResults();
                _itemsPerPage = obj.getItemsPerPage();
                if (null != obj.getEntries()) {
                    _personList.addAll(obj.getEntries());
                }
            } else {
                JsonObject obj = SelravanSdk.GsonHelper.fromJson(_body, JsonObject.class);
                _totalResults = obj.getTotalResults();
                _itemsPerPage = obj.getItemsPerPage();
                if (null != obj.getEntries()) {
                    _personList.addAll(obj.getEntries());
                }
            }
        }
    }

    public int getItemsPerPage() {
        return _itemsPerPage;
    }

    /**
     * Get a list of people for the request.
     * @return List of SelravanPerson, or empty list if the request fails
     */
    public List<SelravanPerson> getPersons() {
        return _personList;
    }

    public int getTotalResults() {
        return _totalResults;
    }
}
