package com.selravan.game.sdk.osapi.people;

import android.net.Uri;

import com.selravan.game.sdk.osapi.SelravanRequest;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * An object representing a Selravan people request.
 */
public final class SelravanPeopleRequest extends SelravanRequest<SelravanPeopleResponse> {

    private String _selector;
    private String _guid;

    public SelravanPeopleRequest(boolean secure) {
        super(secure);
        // Starts with an empty "fields" list so the parameter is always present.
        _parameters.put("fields", new ArrayList<String>());
    }

    /**
     * Sets the number of friends to fetch.
     * @param count number of friends to fetch
     */
    public void setCount(int count) {
        // Count and startIndex together page through results; neither is sent unless set.
        _parameters.put("count", count);
    }

    /**
     * When filtering (See {@link SelravanPeopleRequest#setFilterOp setFilterOp}), filter results by specific field. [optional]
     * @param filterBy field to filter by
     */
    void setFilterBy(String filterBy) {
        _parameters.put("filterBy", filterBy);
    }

    /**
     * Select filtering operation. [optional]
     * @param filterOp filtering operation to use
     */
    void setFilterOp(String filterOp) {
        _parameters.put("filterOp", filterOp);
    }

    /**
     * Value to filter by. [optional]
     * @param filterValue value to filter by
     */
    void setFilterValue(String filterValue) {
        _parameters.put("filterValue", filterValue);
    }

    /**
     * Set user's guid.
     * @param guid user's guid
     */
    public void setGuid(String guid) {
        _guid = guid;
    }

    /**
     * Helper method to get friends who have used the current app.  Sets {@link SelravanPeopleRequest#setFilterBy setFilterBy}
     * to 'hasApp', {@link SelravanPeopleRequest#setFilterOp setFilterOp}
     * to 'equals', and {@link SelravanPeopleRequest#setFilterValue setFilterValue} to 'true'.  Set to false to
     * remove these parameters from the request.
     * @param hasApp whether or not friends have to have used the app
     */
    public void setHasApp(boolean hasApp) {
        if (hasApp) {
            setFilterBy("hasApp");
            setFilterOp("equals");
            setFilterValue("true");
        } else {
            // Putting null removes the parameters only if the base request skips null values when
            // building the query.
            setFilterBy(null);
            setFilterOp(null);
            setFilterValue(null);
        }
    }

    /**
     * Sets the relationship between the user identified by guid and the people this request is
     * being fetched for.  e.g. friends, followers, etc.
     * @param selector relationship
     */
    public void setSelector(String selector) {
        _selector = selector;
    }

    /**
     * Sets the index at which friends are fetched.
     * @param startIndex starting index
     */
    public void setStartIndex(int startIndex) {
        _parameters.put("startIndex", startIndex);
    }


    /**
     * Builds people/{guid}/{selector}; both are unset by default and appended without escaping, so
     * callers must set them.
     */
    @Override
    protected void buildEndpoint(Uri.Builder b) {
        b.appendEncodedPath("people");
        b.appendEncodedPath(_guid);
        b.appendEncodedPath(_selector);
    }


    /**
     * Read failures are rethrown unchecked.
     */
    @Override
    protected SelravanPeopleResponse getSelravanResponse(Response response) {
        try {
            return new SelravanPeopleResponse(response);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
