/*
 * Generic client for one remote resource, built on Unirest and a shared BriteraManager. Every
 * public method first checks that the manager reports a valid connection. It then sends a POST to
 * the manager's credential URL, followed by restAccessPath and an action segment, with accept,
 * Content-Type and AccessToken headers taken from the manager. The reply body is mapped to a class
 * supplied at construction. A Unirest transport error or a failed body read becomes
 * NotConnectedException, and an HTTP 401 becomes UnAuthorizedException carrying the manager's
 * current token.
 */
package com.britera.client.base;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.britera.client.BriteraManager;
import com.britera.entity.exception.NotConnectedException;
import com.britera.entity.exception.UnAuthorizedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.Response;

/**
 * T is the element type sent and fetched; R is the type that add maps its reply to, while addAll,
 * remove and edit map theirs to the shared Response entity.
 */
public class BaseRest<T, R> {
    protected BriteraManager manager;
    private final Class<T> typedClass;
    private final Class<R> responseTypedClass;
    /**
     * Kept separately because type erasure leaves no way to build T[].class from T at runtime, and
     * getAll needs an array class for Unirest to map a list reply into.
     */
    private Class<? extends T[]> typedClassArray;
    /**
     * The segment between the base URL and the action; with "users" as the path, getAll posts to
     * base/users/all.
     */
    protected String restAccessPath;

    public BaseRest(BriteraManager manager, Class<T> typedClass, Class<R> responseTypedClass, Class<? extends T[]> typedClassArray, String restAccessPath) {
        this.manager = manager;
        this.typedClass = typedClass;
        this.responseTypedClass = responseTypedClass;
        this.typedClassArray = typedClassArray;
        this.restAccessPath = restAccessPath;
    }

    /**
     * Fetches one element by putting the id straight into the path, so id 5 with path "users"
     * posts to base/users/5 with no body and maps the reply to typedClass.
     */
    public T get(int id) throws NotConnectedException, UnAuthorizedException {
        // Checked before any request, so an invalid connection fails fast without a network call
        // or reading the access token.
        if (!manager.isValidConnection())
            throw new NotConnectedException(manager.connectionStatusProperty());
        HttpResponse<T> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath + "/" + id)
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .asObject(typedClass);
        } catch (UnirestException e) {
            // The stack trace is printed, and the caller sees only NotConnectedException built
            // from the manager's connection status property.
            e.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        // Only status 401 is treated specially here; any other status still goes on to return
        // whatever body Unirest mapped.
        if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
            throw new UnAuthorizedException(manager.getAccessToken());
        // Any failure while reading the mapped body is reported as a lost connection rather than
        // passed through.
        try {
            return postResponse.getBody();
        } catch (Exception e) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * Serializes the element as the request body to the "/add" action and maps the reply to R
     * rather than T.
     */
    public R add(T element) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection())
            throw new NotConnectedException(manager.connectionStatusProperty());
        HttpResponse<R> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath + "/add")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(element)
                    .asObject(responseTypedClass);
        } catch (UnirestException e) {
            e.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
            throw new UnAuthorizedException(manager.getAccessToken());
        try {
            return postResponse.getBody();
        } catch (Exception e) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * The whole list is sent as a single request body to "/addAll", not one request per element,
     * so the server receives all elements in one call.
     */
    public com.britera.entity.rest.response.Response addAll(List<T> elements) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection())
            throw new NotConnectedException(manager.connectionStatusProperty());
        HttpResponse<com.britera.entity.rest.response.Response> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath + "/addAll")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(elements)
                    .asObject(com.britera.entity.rest.response.Response.class);
        } catch (UnirestException e) {
            e.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
            throw new UnAuthorizedException(manager.getAccessToken());
        try {
            return postResponse.getBody();
        } catch (Exception e) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * Sends the full element, not just an id, to the "/remove" action and returns the server's
     * Response entity.
     */
    public com.britera.entity.rest.response.Response remove(T element) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection())
            throw new NotConnectedException(manager.connectionStatusProperty());
        HttpResponse<com.britera.entity.rest.response.Response> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath +"/remove")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(element)
                    .asObject(com.britera.entity.rest.response.Response.class);
        } catch (UnirestException e) {
            e.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
            throw new UnAuthorizedException(manager.getAccessToken());
        try {
            return postResponse.getBody();
        } catch (Exception e) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * Posts the element to the "/edit" action; it follows the same connection, 401 and body-read
     * handling as add.
     */
    public com.britera.entity.rest.response.Response edit(T element) throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection())
            throw new NotConnectedException(manager.connectionStatusProperty());
        HttpResponse<com.britera.entity.rest.response.Response> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath +"/edit")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .body(element)
                    .asObject(com.britera.entity.rest.response.Response.class);
        } catch (UnirestException e) {
            e.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
            throw new UnAuthorizedException(manager.getAccessToken());
        try {
            return postResponse.getBody();
        } catch (Exception e) {
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
    }

    /**
     * Maps the reply to T[] through typedClassArray and turns it into a List. Unlike the other
     * methods, it does not wrap the body read in a NotConnectedException handler.
     */
    public List<T> getAll() throws NotConnectedException, UnAuthorizedException {
        if (!manager.isValidConnection())
            throw new NotConnectedException(manager.connectionStatusProperty());
        HttpResponse<T[]> postResponse = null;
        try {
            postResponse = Unirest.post(manager.getCredentialUrl() + "/" + restAccessPath +"/all")
                    .header("accept", manager.getCredentialContentType())
                    .header("Content-Type", manager.getCredentialContentType())
                    .header("AccessToken", manager.getAccessToken().getValue())
                    .asObject(typedClassArray);
        } catch (UnirestException e) {
            e.printStackTrace();
            throw new NotConnectedException(manager.connectionStatusProperty());
        }
        if (postResponse != null && postResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
            throw new UnAuthorizedException(manager.getAccessToken());
        if (postResponse.getBody() != null) {
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // or remove elements on this result.
            return Arrays.asList(postResponse.getBody());
        } else {
            // A null body gives a new, mutable empty ArrayList, so callers never receive null from
            // this method.
            return new ArrayList<>();
        }
    }
}
