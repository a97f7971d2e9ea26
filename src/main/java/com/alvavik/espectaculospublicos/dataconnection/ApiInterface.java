/*
 * Declares the backend endpoints as Retrofit calls, each path relative to the client's base URL,
 * with bodies and responses converted by Gson.
 */
package com.alvavik.espectaculospublicos.dataconnection;

import com.alvavik.espectaculospublicos.dto.EntryDTO;
import com.alvavik.espectaculospublicos.dto.EventDTO;
import com.alvavik.espectaculospublicos.dto.UserDTO;
import com.alvavik.espectaculospublicos.model.AuthorizationToken;
import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.model.Place;
import com.alvavik.espectaculospublicos.model.User;
import com.alvavik.espectaculospublicos.utils.PathDate;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("authenticate")
    Call<AuthorizationToken> login(@Body UserDTO userDTO);

    @GET("account")
    Call<User> getUser();

    @GET("usuario-lugars/guardia")
    Call<Place> getUserPlace();

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null placeId drops the place
     * filter; PathDate is sent as its toString() text.
     */
    @GET("eventos")
    Call<List<Event>> getScheduledEvents(@Query("fechaFin.greaterThan") PathDate pathDate, @Query("lugarId.equals") Long placeId);

    /**
     * The fixed tipoId.equals=1 filter is part of the relative path, and Retrofit appends the date
     * query after it.
     */
    @GET("eventos?tipoId.equals=1")
    Call<List<Event>> getRegularEvents(@Query("fechaInicio.greaterThan") PathDate pathDate);

    @GET("lugars")
    Call<List<Place>> getPlaces();

    /**
     * Both values are URL-encoded into path segments, so a dni containing '/' cannot split the
     * path.
     */
    @GET("ingreso-eventos/{eventoId}/{dni}")
    Call<Boolean> checkEntry(@Path("eventoId") Long eventoId, @Path("dni") String dni);

    @POST("eventos")
    Call<Event> createEvent(@Body EventDTO eventDTO);

    @POST("ingreso-eventos-count")
    Call<Integer> createEventEntry(@Body EntryDTO entryDTO);

    @GET("eventos/{id}/capacidad")
    Call<Integer> getEventEntries(@Path("id") Long eventoId);


}
