package com.ralnoro.dcsv.rest.controller;

import com.ralnoro.commons.rest.util.ResourceCollection;
import com.ralnoro.dcsv.rest.ArtifactManager;
import com.ralnoro.dcsv.rest.constants.RESTConstants;
import com.ralnoro.dcsv.rest.util.ResponseEntityFactory;

import org.springframework.http.ResponseEntity;

/** The query parameters of a collection (start, limit, name, label), bound from the request by name. */
public class CollectionQuery {
    /**
     * Each field stays null until its parameter is bound, so the manager gets null for every
     * parameter the request lacks.
     */
    private Long _start;
    private Long _limit;
    private String _name;
    private String _label;

    public void setStart(Long start) {
        _start = start;
    }

    public void setLimit(Long limit) {
        _limit = limit;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setLabel(String label) {
        _label = label;
    }

    /** The page of the manager's collection that the parameters ask for, as the collection type. */
    public ResponseEntity<?> page(ArtifactManager<?, ?> manager) throws Exception {
        ResourceCollection<?> collection = manager.getTs(_start, _limit, _name, _label);
        // The collection's version is passed to the response factory along with the body.
        return ResponseEntityFactory.createApplicationEntity(collection, RESTConstants.MEDIA_SUB_TYPE_COLLECTION, collection.getVersion());
    }
}
