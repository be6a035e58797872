/*
 * Builds one JSON request per remote operation and hands it to a shared Backend. Each public
 * request method creates an anonymous Request named after a server method, and its createRequest
 * builds an outer object holding a single ParamObj. Its mapResponse then wraps the reply JSON in a
 * typed response object, or returns null or an Empty. addHeaders stamps Device, ClientVersion and
 * BrugerToken onto ParamObj for every operation except login, which sends ClientGUID and the
 * credentials instead. The class is a lazily created singleton, and initialize must run before any
 * request method, because each one ends in backend.send and backend stays null until then.
 */
package dk.telravio.android.fwk.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import dk.telravio.android.control.database.MobilScannerGenericLine;
import dk.telravio.android.control.database.MobilScannerGenericRegParmObj;
import dk.telravio.android.control.products.EkspressResponse;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMBase64;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.model.Empty;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.json.model.request.OrderLineRequest;
import dk.telravio.android.json.model.request.OrderRequest;
import dk.telravio.android.json.model.request.ProductListRequest;
import dk.telravio.android.json.model.response.CountriesResponse;
import dk.telravio.android.json.model.response.DirectoriesResponse;
import dk.telravio.android.json.model.response.DirectoryGroupsResponse;
import dk.telravio.android.json.model.response.FavouritesResponse;
import dk.telravio.android.json.model.response.LoginResponse;
import dk.telravio.android.json.model.response.MessageListResponse;
import dk.telravio.android.json.model.response.MobilAfdelingerOpeningHoursView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelForbrugListView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelViewResponse;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.MobilForbrugResponse;
import dk.telravio.android.json.model.response.MobilLagerListView;
import dk.telravio.android.json.model.response.MobilLagerView;
import dk.telravio.android.json.model.response.MobilMediaFile;
import dk.telravio.android.json.model.response.MobilMediaFilerView;
import dk.telravio.android.json.model.response.MobilMontoerListView;
import dk.telravio.android.json.model.response.MobilSKSSkemaListeView;
import dk.telravio.android.json.model.response.MobilSKSSkemaView;
import dk.telravio.android.json.model.response.MobilScannerProductsView;
import dk.telravio.android.json.model.response.MobilScannerRegResponseView;
import dk.telravio.android.json.model.response.MobilScannerRegline;
import dk.telravio.android.json.model.response.MobilSksLinieUpdateViewResponse;
import dk.telravio.android.json.model.response.MobilStatusViewResponse;
import dk.telravio.android.json.model.response.MobilTimeSpecListView;
import dk.telravio.android.json.model.response.MobilYdelseSummaringFilter;
import dk.telravio.android.json.model.response.MobilYdelsesListView;
import dk.telravio.android.json.model.response.MobilydelsesSummeringListView;
import dk.telravio.android.json.model.response.OrderResponse;
import dk.telravio.android.json.model.response.PrisForVarerResponse;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.ProductListResponse;
import dk.telravio.android.json.model.response.RegisteredDeliveryPlacesResponse;
import dk.telravio.android.json.model.response.SearchSuggestionsResponse;
import dk.telravio.android.json.model.response.ShopsResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;
import dk.telravio.android.json.model.response.UserDropDownValuesResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

    /**
     * The single shared instance, created by the first getInstance call and reused by every later
     * call.
     */
    private static Services instance;

    /**
     * Assigned only by initialize. Every request method calls backend.send, so calling one before
     * initialize has run throws NullPointerException.
     */
    private Backend backend;
    /**
     * Sent only by login, under the key ClientGUID. All other requests identify the user through
     * BrugerToken from addHeaders instead.
     */
    private final String CLIENT_GUID = "YOUR-CLIENT-GUID";
    /**
     * Value of the Device field in every request, written both by addHeaders and by login's own
     * parameter block.
     */
    private final static String DEVICE = "Android";

    /**
     * Private, so getInstance is the only way to obtain the object and all callers share one
     * backend.
     */
    private Services() {
    }

    /**
     * Creates the instance on first use and returns the same one afterwards. The returned object
     * cannot send anything until initialize has supplied a backend.
     */
    public static Services getInstance() {
        if (instance == null) {
            instance = new Services();
        }
        return instance;
    }

    /**
     * Sends arbejdsseddelId as ArbejdsseddelId to AfslutSKSSkemaer and maps the reply to
     * MobilStatusViewResponse. The callback is handed to the backend unchanged, together with the
     * request and context.
     */
    public void AfslutSKSSkemaer(final int arbejdsseddelId, CallBack<MobilStatusViewResponse> mobilStatusViewResponseCallBack, final Context context) {

        // The string passed to the Request constructor is the server method name. It is the only
        // thing that tells operations apart when two bodies have the same shape.
        Request<MobilStatusViewResponse> request = new Request<MobilStatusViewResponse>("AfslutSKSSkemaer") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                // ParamObj is attached before it is filled. This works because addHeaders returns
                // the very params object it was given, so body and params are one instance, and
                // the later puts still appear inside requestOut.
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("ArbejdsseddelId", arbejdsseddelId);

                return requestOut;
            }

            @Override
            public MobilStatusViewResponse mapResponse(JSONObject responseData) throws JSONException {
                // The whole reply object is passed to the response constructor, which does the
                // field parsing; a JSONException raised there propagates out of mapResponse.
                return new MobilStatusViewResponse(responseData);
            }
        };
        backend.send(request, mobilStatusViewResponseCallBack, context);
    }

    /**
     * Requests one work sheet by id. includeConsumption goes out as InkluderForbrug, so the caller
     * decides whether consumption lines come back in the MobilArbejdsseddelViewResponse.
     */
    public void GetArbejdsseddel(final int workId, final boolean includeConsumption, CallBack<MobilArbejdsseddelViewResponse> mobilArbejdsseddelViewCallBack, final Context context) {

        Request<MobilArbejdsseddelViewResponse> request = new Request<MobilArbejdsseddelViewResponse>("GetArbejdsseddel") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();

                JSONObject body = addHeaders(params, context);

                body.put("ArbejdsseddelId", workId);
                body.put("InkluderForbrug", includeConsumption);
                // ParamObj is attached after filling here, unlike AfslutSKSSkemaer. The result is
                // the same because body is params.
                requestOut.put("ParamObj", body);


                return requestOut;
            }

            @Override
            public MobilArbejdsseddelViewResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MobilArbejdsseddelViewResponse(responseData);
            }

        };
        backend.send(request, mobilArbejdsseddelViewCallBack, context);
    }

    /**
     * Sends the list filters for GetArbejdsseddelListe. dateFrom and dateTo are passed through as
     * strings with no parsing or formatting here, and listType travels as its getValue() number.
     */
    public void GetArbejdsseddelListView(final String searchQuery, final int groupType, final int workerScope, final String dateFrom, final String dateTo, final LMEnumUtils.WorkListType listType, CallBack<MobilArbejdsseddelListView> mobilArbejdsseddelListViewCallBack, final Context context) {

        Request<MobilArbejdsseddelListView> request = new Request<MobilArbejdsseddelListView>("GetArbejdsseddelListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                body.put("GroupType", groupType);
                body.put("MontoerScope", workerScope);
                // Note the pairing: SlutDato receives dateTo and StartDato receives dateFrom. The
                // order of the puts does not matter in a JSON object.
                body.put("SlutDato", dateTo);
                body.put("StartDato", dateFrom);
                body.put("Fritekst", searchQuery);
                body.put("ListType", listType.getValue());
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public MobilArbejdsseddelListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilArbejdsseddelListView(responseData);
            }

        };
        backend.send(request, mobilArbejdsseddelListViewCallBack, context);

    }

    /**
     * Asks GetForbrug for the consumption entries of one work note. forbrugType is sent as its
     * getValue() number under ForbrugsType, next to ArbejdsseddelId.
     */
    public void GetForbrug(final int workNoteId, final LMEnumUtils.ForbrugsTypeFilter forbrugType, CallBack<MobilArbejdsseddelForbrugListView> mobilArbejdsseddelForbrugListViewCallBack, final Context context) {

        Request<MobilArbejdsseddelForbrugListView> request = new Request<MobilArbejdsseddelForbrugListView>("GetForbrug") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);

                body.put("ArbejdsseddelId", workNoteId);
                body.put("ForbrugsType", forbrugType.getValue());
                requestOut.put("ParamObj", body);

                return requestOut;
            }

            @Override
            public MobilArbejdsseddelForbrugListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilArbejdsseddelForbrugListView(responseData);
            }
        };
        backend.send(request, mobilArbejdsseddelForbrugListViewCallBack, context);
    }

    /**
     * Sends Id, FriTekst and Offset exactly as passed, together with the header fields, and maps
     * the reply to MobilLagerView.
     */
    public void GetLager(final int Id, final String FriTekst, final int Offset, CallBack<MobilLagerView> MobilLagerViewCallBack, final Context context) {

        Request<MobilLagerView> request = new Request<MobilLagerView>("GetLager") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                body.put("Id", Id);
                body.put("FriTekst", FriTekst);
                body.put("Offset", Offset);
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public MobilLagerView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilLagerView(responseData);
            }

        };
        backend.send(request, MobilLagerViewCallBack, context);
    }

    /**
     * Sends only the three header fields, with no filter of its own, and maps the reply to
     * MobilLagerListView.
     */
    public void GetLagerListe(CallBack<MobilLagerListView> mobilLagerListViewCallBack, final Context context) {

        Request<MobilLagerListView> request = new Request<MobilLagerListView>("GetLagerListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public MobilLagerListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilLagerListView(responseData);
            }

        };
        backend.send(request, mobilLagerListViewCallBack, context);
    }

    /**
     * Same request shape and response type as GetLagerListe. Only the server method name differs,
     * so the two replies can only differ because of the server.
     */
    public void GetLagerListeIncl2kasse(CallBack<MobilLagerListView> mobilLagerListViewCallBack, final Context context) {

        Request<MobilLagerListView> request = new Request<MobilLagerListView>("GetLagerListeIncl2kasse") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public MobilLagerListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilLagerListView(responseData);
            }
        };
        backend.send(request, mobilLagerListViewCallBack, context);
    }


    /**
     * Sends ArbejdsseddelId plus a Typer array built from each enum's getValue(). An empty list
     * yields an empty array, while a null list throws NullPointerException inside createRequest.
     */
    public void GetMediaFiler(final int arbejdsseddelId, final ArrayList<LMEnumUtils.MobilMediaFileTypes> Typer, CallBack<MobilMediaFilerView> mobilMediaFilerViewCallBack, final Context context) {

        Request<MobilMediaFilerView> request = new Request<MobilMediaFilerView>("GetMediaFiler") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("ArbejdsseddelId", arbejdsseddelId);
                JSONArray items = new JSONArray();
                // The values keep the list order; duplicates in the list are sent as duplicates.
                for (int i = 0; i < Typer.size(); i++) {
                    items.put(Typer.get(i).getValue());
                }
                body.put("Typer", items);
                return requestOut;
            }

            @Override
            public MobilMediaFilerView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilMediaFilerView(responseData);
            }

        };
        backend.send(request, mobilMediaFilerViewCallBack, context);
    }

    /**
     * The server method string is GetMontoerListe while the Java method is spelled GetMontorListe,
     * so search by the string when matching client to server. Only header fields are sent.
     */
    public void GetMontorListe(CallBack<MobilMontoerListView> mobilMontoerListViewCallBack, final Context context) {

        Request<MobilMontoerListView> request = new Request<MobilMontoerListView>("GetMontoerListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public MobilMontoerListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilMontoerListView(responseData);
            }
        };
        backend.send(request, mobilMontoerListViewCallBack, context);
    }

    /**
     * Fetches a single schema by id; the key is SKSSkemaId, with that capitalisation, and the
     * reply becomes MobilSKSSkemaView.
     */
    public void GetSKSSkema(final int skemaId, CallBack<MobilSKSSkemaView> MobilSKSSkemaViewCallBack, final Context context) {

        Request<MobilSKSSkemaView> request = new Request<MobilSKSSkemaView>("GetSKSSkema") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("SKSSkemaId", skemaId);
                return requestOut;
            }

            @Override
            public MobilSKSSkemaView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilSKSSkemaView(responseData);
            }

        };
        backend.send(request, MobilSKSSkemaViewCallBack, context);
    }

    /**
     * Lists the schemas for one work sheet. InkluderForbrug is always false here, unlike
     * GetArbejdsseddel, where the caller chooses it.
     */
    public void GetSksLister(final int arbejdsseddelId, CallBack<MobilSKSSkemaListeView> mobilSKSSkemaListeViewCallBack, final Context context) {

        Request<MobilSKSSkemaListeView> request = new Request<MobilSKSSkemaListeView>("GetSksLister") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("ArbejdsseddelId", arbejdsseddelId);
                body.put("InkluderForbrug", false);
                return requestOut;
            }

            @Override
            public MobilSKSSkemaListeView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilSKSSkemaListeView(responseData);
            }

        };
        backend.send(request, mobilSKSSkemaListeViewCallBack, context);
    }

    /**
     * Each filter becomes an object with Id, Navn and Valgt, in list order, under TypeListe. Type
     * is always an empty array, and the dates are sent as plain strings. For example, two filters
     * with only the second selected give TypeListe [{Id,Navn,Valgt:false},{Id,Navn,Valgt:true}].
     * GetYdelserPeriode builds the same body.
     */
    public void GetTimeSpecifikation(final ArrayList<MobilYdelseSummaringFilter> sumeringsFilter, final String startDate, final String endDate, CallBack<MobilTimeSpecListView> mobilTimeSpecListViewCallBack, final Context context) {

        Request<MobilTimeSpecListView> request = new Request<MobilTimeSpecListView>("GetTimeSpecifikation") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                JSONArray items = new JSONArray();
                // Iterates by index over the caller's list, so a null list throws
                // NullPointerException while the request is being built.
                for (int i = 0; i < sumeringsFilter.size(); i++) {
                    JSONObject listItem = new JSONObject();
                    listItem.put("Id", sumeringsFilter.get(i).getId());
                    listItem.put("Navn", sumeringsFilter.get(i).getNavn());
                    listItem.put("Valgt", sumeringsFilter.get(i).isValgt());
                    items.put(listItem);
                }
                body.put("TypeListe", items);
                // Type is sent as an empty array on every call; no caller value reaches it.
                JSONArray Type = new JSONArray();

                body.put("Type", Type);

                body.put("StartDato", startDate);
                body.put("SlutDato", endDate);
                return requestOut;
            }

            @Override
            public MobilTimeSpecListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilTimeSpecListView(responseData);
            }

        };
        backend.send(request, mobilTimeSpecListViewCallBack, context);

    }

    /**
     * Each KeyValuePair becomes {Id: key, Varenr: value} inside CheckItems, in the list's
     * iteration order. An empty list sends an empty CheckItems array.
     */
    public void GetVareinfoForScanner(final ArrayList<KeyValuePair> idsVareNrList, CallBack<MobilScannerProductsView> mobilScannerProductsViewCallBack, final Context context) {
        Request<MobilScannerProductsView> request = new Request<MobilScannerProductsView>("GetVareinfoForScanner") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                JSONArray items = new JSONArray();
                for (KeyValuePair item : idsVareNrList) {
                    JSONObject listItem = new JSONObject();
                    listItem.put("Id", item.getKey());
                    // The key is spelled Varenr here, while the scanner upload lines use VareNr.
                    // The spelling is copied from each operation as written.
                    listItem.put("Varenr", item.getValue());
                    items.put(listItem);
                }
                body.put("CheckItems", items);
                return requestOut;

            }

            @Override
            public MobilScannerProductsView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilScannerProductsView(responseData);
            }
        };
        backend.send(request, mobilScannerProductsViewCallBack, context);
    }

    /**
     * Builds the same TypeListe, Type, StartDato and SlutDato body as GetTimeSpecifikation, but
     * calls GetYdelserPeriode and maps the reply to MobilydelsesSummeringListView.
     */
    public void GetYdelserPeriode(final ArrayList<MobilYdelseSummaringFilter> sumeringsFilter, final String startDate, final String endDate, CallBack<MobilydelsesSummeringListView> mobilydelsesSummeringListViewCallBack, final Context context) {

        // The server method name is held in a local and then passed to the Request constructor,
        // with the same effect as the literal used elsewhere.
        final String methods = "GetYdelserPeriode";
        Request<MobilydelsesSummeringListView> request = new Request<MobilydelsesSummeringListView>(methods) {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                JSONArray items = new JSONArray();
                for (int i = 0; i < sumeringsFilter.size(); i++) {
                    JSONObject listItem = new JSONObject();
                    listItem.put("Id", sumeringsFilter.get(i).getId());
                    listItem.put("Navn", sumeringsFilter.get(i).getNavn());
                    listItem.put("Valgt", sumeringsFilter.get(i).isValgt());
                    items.put(listItem);
                }
                body.put("TypeListe", items);
                JSONArray Type = new JSONArray();
                body.put("Type", Type);
                body.put("StartDato", startDate);
                body.put("SlutDato", endDate);
                return requestOut;
            }

            @Override
            public MobilydelsesSummeringListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilydelsesSummeringListView(responseData);
            }

        };
        backend.send(request, mobilydelsesSummeringListViewCallBack, context);

    }

    /**
     * Sends InkluderAlle and MontoerId to GetYdelsesValg; both values go through as given.
     */
    public void GetYdelsesValg(final boolean inkluderAlle, final int montoerId, CallBack<MobilYdelsesListView> mobilYdelsesListViewCallBack, final Context context) {

        Request<MobilYdelsesListView> request = new Request<MobilYdelsesListView>("GetYdelsesValg") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("InkluderAlle", inkluderAlle);
                body.put("MontoerId", montoerId);
                return requestOut;
            }

            @Override
            public MobilYdelsesListView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilYdelsesListView(responseData);
            }

        };
        backend.send(request, mobilYdelsesListViewCallBack, context);
    }

    /**
     * Copies the scalar fields of arbejdsseddel into an Arbejdsseddel object inside ParamObj.
     * StatusValg and TilladteAendringer are always empty arrays, and Forbrug is an object whose
     * own Forbrug array is empty, so no consumption lines from the view are sent.
     * OpretArbejdsseddel builds the identical body for a different server method.
     */
    public void OpdaterArbejdsseddel(final MobilArbejdsseddelView arbejdsseddel, CallBack<MobilArbejdsseddelViewResponse> mobilArbejdsseddelViewCallBack, final Context context) {

        Request<MobilArbejdsseddelViewResponse> request = new Request<MobilArbejdsseddelViewResponse>("OpdaterArbejdsseddel") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                JSONObject item = new JSONObject();
                // item is attached before it is filled. JSONObject stores the reference, so the
                // puts that follow still end up in the request.
                body.put("Arbejdsseddel", item);
                item.put("Jobid", arbejdsseddel.getJobid());
                item.put("JobGuid", arbejdsseddel.getJobGuid());
                item.put("KundeNavn", arbejdsseddel.getKundeNavn());
                item.put("Adresse1", arbejdsseddel.getAdresse1());
                item.put("Adresse2", arbejdsseddel.getAdresse2());
                item.put("Postnr", arbejdsseddel.getPostnr());
                item.put("ByNavn", arbejdsseddel.getByNavn());
                item.put("Tlf", arbejdsseddel.getTlf());
                item.put("KundeKontoNr", arbejdsseddel.getKundeKontoNr());
                item.put("AdmJobnr", arbejdsseddel.getAdmJobnr());
                item.put("Beskrivelse", arbejdsseddel.getBeskrivelse());
                item.put("MontoerId", arbejdsseddel.getMontoerId());
                item.put("MontoerNavn", arbejdsseddel.getMontoerNavn());
                item.put("ArbejdsseddelNavn", arbejdsseddel.getArbejdsseddelNavn());
                item.put("Vigtigt", arbejdsseddel.isVigtigt());
                item.put("Forsinket", arbejdsseddel.isForsinket());
                item.put("Start", arbejdsseddel.getStart());
                item.put("Slut", arbejdsseddel.getSlut());
                item.put("Kontakt", arbejdsseddel.getKontakt());
                item.put("Email", arbejdsseddel.getEmail());
                item.put("KundeRekvisitionsNr", arbejdsseddel.getKundeRekvisitionsNr());
                item.put("EjFakturerBar", arbejdsseddel.isEjFakturerBar());
                item.put("AfslutSKS", arbejdsseddel.isAfslutSKS());
                item.put("SKSTvungen", arbejdsseddel.isSKSTvungen());
                item.put("Status", arbejdsseddel.getStatus());
                JSONArray statusValg = new JSONArray();
                item.put("StatusValg", statusValg);
                item.put("HarSKSSkema", arbejdsseddel.isHarSKSSkema());
                item.put("Andet", arbejdsseddel.getAndet());
                // Forbrug is nested one level: an object holding an empty Forbrug array, rather
                // than the array itself. The server receives that structure whatever the view
                // holds.
                JSONObject itemObj1 = new JSONObject();
                JSONArray items = new JSONArray();
                itemObj1.put("Forbrug", items);
                item.put("Forbrug", itemObj1);
                item.put("LagerID", arbejdsseddel.getLagerID());
                item.put("LagerNavn", arbejdsseddel.getLagerNavn());
                item.put("SagsNr", arbejdsseddel.getSagsNr());
                item.put("ProjektId", arbejdsseddel.getProjektId());
                item.put("ProjektNavn", arbejdsseddel.getProjektNavn());
                JSONArray tilladteAendringer = new JSONArray();
                item.put("TilladteAendringer", tilladteAendringer);
                item.put("OnsketStartDato", arbejdsseddel.getOnsketStartDato());
                item.put("OprettetAfLabel", arbejdsseddel.getOprettetAfLabel());

                // ParamObj is attached last, after body has received the headers and the nested
                // Arbejdsseddel.
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public MobilArbejdsseddelViewResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MobilArbejdsseddelViewResponse(responseData);
            }

        };
        backend.send(request, mobilArbejdsseddelViewCallBack, context);
    }

    /**
     * Puts the three status fields on params before calling addHeaders. addHeaders only adds
     * Device, ClientVersion and BrugerToken, so the order changes nothing in the JSON.
     */
    public void OpdaterArbejdsseddelStatus(final int arbejdsseddelStatus, final int arbejdsseddelId, final boolean inkluderForbrug, CallBack<MobilArbejdsseddelViewResponse> mobilArbejdsseddelViewCallBack, final Context context) {

        Request<MobilArbejdsseddelViewResponse> request = new Request<MobilArbejdsseddelViewResponse>("OpdaterArbejdsseddelStatus") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                params.put("ArbejdsseddelStatus", arbejdsseddelStatus);
                params.put("ArbejdsseddelId", arbejdsseddelId);
                params.put("InkluderForbrug", inkluderForbrug);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public MobilArbejdsseddelViewResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MobilArbejdsseddelViewResponse(responseData);
            }
        };
        backend.send(request, mobilArbejdsseddelViewCallBack, context);
    }

    /**
     * Sends one consumption record plus the action to apply. ForbrugAction carries the enum's
     * getValue() and sits beside the Forbrug object, not inside it.
     */
    public void OpdaterForbrug(final MobilForbrugItem forbrugsItem, final LMEnumUtils.WorkConsumtionRecordActionType consumptionRecordTypeAction, CallBack<MobilForbrugResponse> mobilForbrugResponseCallBack, final Context context) {

        Request<MobilForbrugResponse> request = new Request<MobilForbrugResponse>("OpdaterForbrug") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                body.put("ForbrugAction", consumptionRecordTypeAction.getValue());
                JSONObject item = new JSONObject();
                item.put("Id", forbrugsItem.getId());
                item.put("Forbrugsnr", forbrugsItem.getForbrugsnr());
                item.put("ForbrugsType", forbrugsItem.getForbrugsType());
                item.put("Beskrivelse", forbrugsItem.getBeskrivelse());
                item.put("KontrolId", forbrugsItem.getKontrolId());
                item.put("Antal", forbrugsItem.getAntal());
                item.put("Enhed", forbrugsItem.getEnhed());
                item.put("Montoerid", forbrugsItem.getMontoerid());
                item.put("Start", forbrugsItem.getStart());
                item.put("Slut", forbrugsItem.getSlut());
                item.put("isReadonly", forbrugsItem.isReadonly());
                item.put("Ekstra", forbrugsItem.isEkstra());
                item.put("ListePris", forbrugsItem.getListePris());
                item.put("IndkobsPris", forbrugsItem.getIndkobsPris());
                item.put("LagerId", forbrugsItem.getLagerId());
                item.put("ArbejdssedelId", forbrugsItem.getArbejdssedelId());
                // MontoerNavn, LagerNavn and BilledeUrl are always sent as empty strings, whatever
                // forbrugsItem holds. Only the id-bearing fields such as Montoerid and LagerId
                // carry values.
                item.put("MontoerNavn", "");
                item.put("LagerNavn", "");
                item.put("BilledeUrl", "");
                body.put("Forbrug", item);
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public MobilForbrugResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MobilForbrugResponse(responseData);
            }
        };
        backend.send(request, mobilForbrugResponseCallBack, context);
    }

    /**
     * Sends SkemaID, LinieID, Valg and Fritekst for one schema line. The keys use the capitalised
     * ID suffix, unlike SKSSkemaId in GetSKSSkema.
     */
    public void OpdaterSKSLinie(final int skemaid, final int linieid, final int valg, final String fritekst, CallBack<MobilSksLinieUpdateViewResponse> mobilSksLinieUpdateViewResponseCallBack, final Context context) {

        Request<MobilSksLinieUpdateViewResponse> request = new Request<MobilSksLinieUpdateViewResponse>("OpdaterSKSLinie") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("SkemaID", skemaid);
                body.put("LinieID", linieid);
                body.put("Valg", valg);
                body.put("Fritekst", fritekst);
                return requestOut;
            }

            @Override
            public MobilSksLinieUpdateViewResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MobilSksLinieUpdateViewResponse(responseData);
            }

        };
        backend.send(request, mobilSksLinieUpdateViewResponseCallBack, context);
    }

    /**
     * Body is identical, field for field, to OpdaterArbejdsseddel, including the empty StatusValg,
     * TilladteAendringer and nested Forbrug. Only the server method OpretArbejdsseddel differs, so
     * a change to one mapping usually belongs in both.
     */
    public void OpretArbejdsseddel(final MobilArbejdsseddelView arbejdsseddel, CallBack<MobilArbejdsseddelViewResponse> mobilArbejdsseddelViewResponseCallBack, final Context context) {

        Request<MobilArbejdsseddelViewResponse> request = new Request<MobilArbejdsseddelViewResponse>("OpretArbejdsseddel") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                JSONObject item = new JSONObject();
                body.put("Arbejdsseddel", item);
                item.put("Jobid", arbejdsseddel.getJobid());
                item.put("JobGuid", arbejdsseddel.getJobGuid());
                item.put("KundeNavn", arbejdsseddel.getKundeNavn());
                item.put("Adresse1", arbejdsseddel.getAdresse1());
                item.put("Adresse2", arbejdsseddel.getAdresse2());
                item.put("Postnr", arbejdsseddel.getPostnr());
                item.put("ByNavn", arbejdsseddel.getByNavn());
                item.put("Tlf", arbejdsseddel.getTlf());
                item.put("KundeKontoNr", arbejdsseddel.getKundeKontoNr());
                item.put("AdmJobnr", arbejdsseddel.getAdmJobnr());
                item.put("Beskrivelse", arbejdsseddel.getBeskrivelse());
                item.put("MontoerId", arbejdsseddel.getMontoerId());
                item.put("MontoerNavn", arbejdsseddel.getMontoerNavn());
                item.put("ArbejdsseddelNavn", arbejdsseddel.getArbejdsseddelNavn());
                item.put("Vigtigt", arbejdsseddel.isVigtigt());
                item.put("Forsinket", arbejdsseddel.isForsinket());
                item.put("Start", arbejdsseddel.getStart());
                item.put("Slut", arbejdsseddel.getSlut());
                item.put("Kontakt", arbejdsseddel.getKontakt());
                item.put("Email", arbejdsseddel.getEmail());
                item.put("KundeRekvisitionsNr", arbejdsseddel.getKundeRekvisitionsNr());
                item.put("EjFakturerBar", arbejdsseddel.isEjFakturerBar());
                item.put("AfslutSKS", arbejdsseddel.isAfslutSKS());
                item.put("SKSTvungen", arbejdsseddel.isSKSTvungen());
                item.put("Status", arbejdsseddel.getStatus());
                JSONArray statusValg = new JSONArray();
                item.put("StatusValg", statusValg);
                item.put("HarSKSSkema", arbejdsseddel.isHarSKSSkema());
                item.put("Andet", arbejdsseddel.getAndet());
                JSONObject itemObj1 = new JSONObject();
                JSONArray items = new JSONArray();
                itemObj1.put("Forbrug", items);
                item.put("Forbrug", itemObj1);

                item.put("LagerID", arbejdsseddel.getLagerID());
                item.put("LagerNavn", arbejdsseddel.getLagerNavn());
                item.put("SagsNr", arbejdsseddel.getSagsNr());
                item.put("ProjektId", arbejdsseddel.getProjektId());
                item.put("ProjektNavn", arbejdsseddel.getProjektNavn());
                JSONArray tilladteAendringer = new JSONArray();
                item.put("TilladteAendringer", tilladteAendringer);
                item.put("OnsketStartDato", arbejdsseddel.getOnsketStartDato());
                item.put("OprettetAfLabel", arbejdsseddel.getOprettetAfLabel());
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public MobilArbejdsseddelViewResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MobilArbejdsseddelViewResponse(responseData);
            }
        };
        backend.send(request, mobilArbejdsseddelViewResponseCallBack, context);
    }

    /**
     * Passes to, cc, subject and messagebody through as single strings under SendTil, CcTil, Emne
     * and Body. Nothing is split or checked here, and the reply is a MobilStatusViewResponse.
     */
    public void SendEmail(final int arbejdsseddelId, final String to, final String cc, final String subject, final String messagebody, CallBack<MobilStatusViewResponse> mobilStatusViewResponseCallBack, final Context context) {

        Request<MobilStatusViewResponse> request = new Request<MobilStatusViewResponse>("SendEmail") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("ArbejdsseddelId", arbejdsseddelId);
                body.put("SendTil", to);
                body.put("CcTil", cc);
                body.put("Emne", subject);
                body.put("Body", messagebody);

                return requestOut;
            }

            @Override
            public MobilStatusViewResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MobilStatusViewResponse(responseData);
            }

        };
        backend.send(request, mobilStatusViewResponseCallBack, context);
    }


    /**
     * Uploads scanned lines for one registration. RegType and IsSumming are always set, then a
     * switch adds fields for the registration type, and every line of regObj is sent. The same
     * server method is called by UploadSendGenericScannerData, which filters lines and sends
     * different flag values.
     */
    public void UploadGenericScannerData(final MobilScannerGenericRegParmObj regObj, final boolean isSummary, final CallBack<MobilScannerRegResponseView> mobilScannerRegResponseCallBack, final Context context) {

        Request<MobilScannerRegResponseView> request = new Request<MobilScannerRegResponseView>("UploadGenericScannerData") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                // RegType is sent as the enum's getValue() number, while the switch below compares
                // the enum itself.
                body.put("RegType", regObj.getRegType().getValue());

                // IsSumming comes from the caller's isSummary. UploadSendGenericScannerData always
                // sends false.
                body.put("IsSumming", isSummary);

                // Adds the type-specific fields. There is no default branch, so a type without a
                // case sends only RegType, IsSumming and the lines.
                switch (regObj.getRegType()) {
                    case Tilbud:
                        body.put("Name", regObj.getName());
                        body.put("ZipCode", regObj.getZipCode());
                        body.put("StreetName", regObj.getStreetName());
                        body.put("City", regObj.getCity());
                        body.put("Email", regObj.getEmail());
                        body.put("CustomerName", regObj.getCustomerName());
                        break;

                    case Forbrug:
                        body.put("StockId", regObj.getStockId());
                        body.put("ProjectNr", regObj.getProjectNr());
                        // AutoCreateLine is always false in this method, for both Forbrug and Job,
                        // even when regObj.isAutoCreateLine() is true.
                        // UploadSendGenericScannerData passes the object's flag instead.
                        body.put("AutoCreateLine", false);
                        break;

                    case Lager:
                        body.put("Name", regObj.getName());
                        body.put("CreateAsVmiStock", regObj.isCreateAsVmiStock());
                        break;

                    case Favoritliste:
                        body.put("Name", regObj.getName());
                        // Puts RegType again with the value already set above, so the resulting
                        // JSON is the same as without this line.
                        body.put("RegType", regObj.getRegType().getValue());
                        break;

                    case Job:
                        body.put("RegNr", regObj.getRegNr());
                        body.put("StockId", regObj.getStockId());
                        body.put("AutoCreateLine", false);
                        break;

                }

                // Every registration line is sent, with no filtering by status. An empty
                // getRegLines() gives an empty ListOfGenericLines.
                JSONArray items = new JSONArray();
                for (MobilScannerGenericLine item : regObj.getRegLines()) {
                    JSONObject listItem = new JSONObject();
                    listItem.put("Id", item.getId());
                    listItem.put("VareNr", item.getVareNr());
                    listItem.put("Amount", item.getAmount());
                    listItem.put("ControlId", item.getControlId());
                    listItem.put("Name", item.getName());
                    listItem.put("Abbreviation", item.getAbbreviation());
                    listItem.put("Extra", item.isExtra());
                    listItem.put("PurchasePrice", item.getPurchasePrice());
                    items.put(listItem);
                }
                body.put("ListOfGenericLines", items);

                return requestOut;

            }

            @Override
            public MobilScannerRegResponseView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilScannerRegResponseView(responseData);
            }
        };

        backend.send(request, mobilScannerRegResponseCallBack, context);
    }

    /**
     * Targets the same UploadGenericScannerData server method, but sends IsSumming as false and
     * AutoCreateLine from regObj. Only lines that summaryLines reports as acceptable are included,
     * so summaryLines is expected to come from an earlier summing upload of the same lines.
     */
    public void UploadSendGenericScannerData(final MobilScannerGenericRegParmObj regObj, final ArrayList<MobilScannerRegline> summaryLines, final CallBack<MobilScannerRegResponseView> mobilScannerRegResponseCallBack, final Context context) {

        Request<MobilScannerRegResponseView> request = new Request<MobilScannerRegResponseView>("UploadGenericScannerData") {

            // Writes the eight line fields into the given listItem and returns that same object.
            // The field set and key spellings match the loop in UploadGenericScannerData.
            private JSONObject getParamLineItem(MobilScannerGenericLine item, JSONObject listItem) throws JSONException {
                listItem.put("Id", item.getId());
                listItem.put("VareNr", item.getVareNr());
                listItem.put("Amount", item.getAmount());
                listItem.put("ControlId", item.getControlId());
                listItem.put("Name", item.getName());
                listItem.put("Abbreviation", item.getAbbreviation());
                listItem.put("Extra", item.isExtra());
                listItem.put("PurchasePrice", item.getPurchasePrice());
                return listItem;
            }

            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("RegType", regObj.getRegType().getValue());

                // IsSumming is always false here, regardless of the flag used for the earlier
                // summing upload.
                body.put("IsSumming", false);

                switch (regObj.getRegType()) {
                    case Tilbud:
                        body.put("Name", regObj.getName());
                        body.put("ZipCode", regObj.getZipCode());
                        body.put("StreetName", regObj.getStreetName());
                        body.put("City", regObj.getCity());
                        body.put("Email", regObj.getEmail());
                        body.put("CustomerName", regObj.getCustomerName());
                        break;

                    case Forbrug:
                        body.put("StockId", regObj.getStockId());
                        body.put("ProjectNr", regObj.getProjectNr());
                        // Unlike the summing method, AutoCreateLine follows
                        // regObj.isAutoCreateLine() for both Forbrug and Job.
                        body.put("AutoCreateLine", regObj.isAutoCreateLine());
                        break;

                    case Lager:
                        body.put("Name", regObj.getName());
                        body.put("CreateAsVmiStock", regObj.isCreateAsVmiStock());
                        break;

                    case Favoritliste:
                        body.put("Name", regObj.getName());
                        body.put("RegType", regObj.getRegType().getValue());
                        break;

                    case Job:
                        body.put("RegNr", regObj.getRegNr());
                        body.put("StockId", regObj.getStockId());
                        body.put("AutoCreateLine", regObj.isAutoCreateLine());
                        break;

                }
                JSONArray items = new JSONArray();
                for (MobilScannerGenericLine item : regObj.getRegLines()) {
                    for (MobilScannerRegline item2 : summaryLines) {
                        // A fresh listItem is made for every pair tried. A line is therefore
                        // appended once per matching summary entry, so two entries with the same
                        // id add it twice.
                        JSONObject listItem = new JSONObject();
                        if (item2.getId() == item.getId()) {
                            // OK and OBSLINE are different enum constants, so for one summary
                            // entry at most one of these two branches adds the line.
                            if (LMEnumUtils.ErrorCodeGenericLine.getErrorCodeGenericLineEnumFromInt(item2.getStatusCode()) == LMEnumUtils.ErrorCodeGenericLine.OK) {
                                listItem = getParamLineItem(item, listItem);
                                items.put(listItem);
                            }
                            if (LMEnumUtils.ErrorCodeGenericLine.getErrorCodeGenericLineEnumFromInt(item2.getStatusCode()) == LMEnumUtils.ErrorCodeGenericLine.OBSLINE
                                    && regObj.isAutoCreateLine()) {
                                listItem = getParamLineItem(item, listItem);
                                items.put(listItem);
                            }
                        }
                    }

                }
                body.put("ListOfGenericLines", items);

                return requestOut;

            }

            @Override
            public MobilScannerRegResponseView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilScannerRegResponseView(responseData);
            }
        };

        backend.send(request, mobilScannerRegResponseCallBack, context);

    }

    /**
     * Adds Device, ClientVersion and BrugerToken to params and returns that same object, which is
     * why callers treat the result as the body. The token is read from ApplicationState when
     * createRequest runs, not when the public method was called.
     */
    JSONObject addHeaders(JSONObject params, Context context) throws JSONException {
        String versionName;
        try {
            // The version is the versionName of this app's own package, looked up through the
            // PackageManager of the given context.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws NameNotFoundException, ClientVersion falls back to the
            // literal Ukendt instead of failing the request.
            versionName = "Ukendt";
        }

        params.put("Device", DEVICE);
        params.put("ClientVersion", versionName);
        // Whatever ApplicationState holds at this moment is sent. There is no check here that a
        // token exists before the request goes out.
        params.put("BrugerToken", ApplicationState.getInstance().getUserToken());

        return params;
    }

    /**
     * Adds one product to a favourite list. Item is an array holding one object {LMNr: lmNumber},
     * while removeFromFavouriteList sends LMNr as an array of plain strings. The response type is
     * Void, and mapResponse ignores the reply and yields null.
     */
    public void addToFavouriteList(String lmNumber, int listId, CallBack<Void> voidCallBack, final Context context) {
        Request<Void> request = new Request<Void>("AddItemsToFavoritListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("ListeId", listId);
                JSONArray json = new JSONArray();
                body.put("Item", json);
                JSONObject item = new JSONObject();
                // The empty item is put into the array before LMNr is set; the array keeps the
                // reference, so the field is present in the request.
                json.put(item);
                item.put("LMNr", lmNumber);
                return requestOut;
            }

            @Override
            public Void mapResponse(JSONObject responseData) throws JSONException {
                return null;
            }

        };

        backend.send(request, voidCallBack, context);
    }

    /**
     * Sends a new list name with Tilgaengelighed always Offentlig_Read_Write and an always empty
     * Items array. The request therefore carries no products, and the reply is discarded.
     */
    public void AddFavoritelist(final String name, CallBack<Void> voidCallBack, final Context context) {
        Request<Void> request = new Request<Void>("AddUpdateFavoritListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("Navn", name);
                body.put("Tilgaengelighed", "Offentlig_Read_Write");
                JSONArray json = new JSONArray();
                body.put("Items", json);
                return requestOut;
            }

            @Override
            public Void mapResponse(JSONObject responseData) throws JSONException {
                return null;
            }

        };
        backend.send(request, voidCallBack, context);

    }

    /**
     * Sends ListeId with Offset fixed at 0 to DeleteFavoritListe. The reply is ignored and mapped
     * to null.
     */
    public void RemoveFavoritelist(final int listId, CallBack<Void> voidCallBack, final Context context) {
        Request<Void> request = new Request<Void>("DeleteFavoritListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("ListeId", listId);
                body.put("Offset", 0);

                return requestOut;
            }

            @Override
            public Void mapResponse(JSONObject responseData) throws JSONException {
                return null;
            }

        };
        backend.send(request, voidCallBack, context);

    }


    /**
     * Identifies the media file by UniktId and sends mediaType as MediaFileType. createRequest
     * declares IOException like sendMedie, but this one does no file access.
     */
    public void deleteMedie(final String UniktId, final int mediaType, CallBack<Void> voidCallBack, final Context context) {
        Request<Void> request = new Request<Void>("DeleteMedieFil") {
            @Override
            public JSONObject createRequest() throws JSONException, IOException {

                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("UniktId", UniktId);
                body.put("MediaFileType", mediaType);
                return requestOut;
            }

            @Override
            public Void mapResponse(JSONObject responseData) throws JSONException {
                return null;
            }

        };
        backend.send(request, voidCallBack, context);

    }

    /**
     * Sends only header fields to GetAfdelingsOpeningHours and wraps the reply in
     * MobilAfdelingerOpeningHoursView.
     */
    public void getAfdelingsOpeningHours(CallBack<MobilAfdelingerOpeningHoursView> mobilAfdelingerOpeningHoursViewCallBack, Context context) {
        Request<MobilAfdelingerOpeningHoursView> request = new Request<MobilAfdelingerOpeningHoursView>("GetAfdelingsOpeningHours") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public MobilAfdelingerOpeningHoursView mapResponse(JSONObject responseData) throws JSONException {
                return new MobilAfdelingerOpeningHoursView(responseData);
            }
        };
        backend.send(request, mobilAfdelingerOpeningHoursViewCallBack, context);
    }

    /**
     * Package-private accessor. It returns null until initialize has run.
     */
    Backend getBackend() {
        return backend;
    }

    /**
     * Sends only header fields to GetLandekoder and maps the reply to CountriesResponse.
     */
    public void getCountrycodes(CallBack<CountriesResponse> response, Context context) {
        Request<CountriesResponse> request = new Request<CountriesResponse>("GetLandekoder") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public CountriesResponse mapResponse(JSONObject responseData) throws JSONException {
                return new CountriesResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * Sends only header fields to GetKataloger and maps the reply to DirectoriesResponse.
     */
    public void getDirectories(CallBack<DirectoriesResponse> response, Context context) {
        Request<DirectoriesResponse> request = new Request<DirectoriesResponse>("GetKataloger") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public DirectoriesResponse mapResponse(JSONObject responseData) throws JSONException {
                return new DirectoriesResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * Copies six filter values from dgRequest. Key names are kept exactly, so katalogID starts
     * lower-case while KatalogGruppeID does not. getProductList sends the same six keys plus
     * ForFavListeId.
     */
    public void getDirectoryGroups(final ProductListRequest dgRequest, CallBack<DirectoryGroupsResponse> response, final Context context) {
        Request<DirectoryGroupsResponse> request = new Request<DirectoryGroupsResponse>("GetKatalogGrupper") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("katalogID", dgRequest.getDirectoryId());
                body.put("SearchTerm", dgRequest.getSearchTerm());
                body.put("KatalogGruppeID", dgRequest.getDirectoryGroupId());
                body.put("Afdeling", dgRequest.getDepartment());
                body.put("LevNavn", dgRequest.getDeliveryName());
                body.put("KunCL", dgRequest.getOnlyCentralWarehouse());

                return requestOut;
            }

            @Override
            public DirectoryGroupsResponse mapResponse(JSONObject responseData) throws JSONException {
                return new DirectoryGroupsResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * mapResponse unwraps FavouritesResponse and hands only its favourites list to the callback,
     * which is why the callback type is a List rather than a response object.
     */
    public void getFavourites(CallBack<List<FavouritesResponse.FavouriteList>> response, final Context context) {
        Request<List<FavouritesResponse.FavouriteList>> request = new Request<List<FavouritesResponse.FavouriteList>>
                ("GetListOfFavoritLister") {

            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                // addHeaders returns params, so ParamObj holds just the three header fields.
                requestOut.put("ParamObj", addHeaders(params, context));
                return requestOut;
            }

            @Override
            public List<FavouritesResponse.FavouriteList> mapResponse(JSONObject responseData) throws JSONException {
                FavouritesResponse favouritesResponse = new FavouritesResponse(responseData);
                return favouritesResponse.getFavourites();
            }
        };
        backend.send(request, response, context);
    }

    /**
     * Sends only header fields to GetBeskeder. The result is a MessageListResponse, whose entries
     * updateMessages later refers to by id.
     */
    public void getMessages(CallBack<MessageListResponse> messagesResponseCallBack, final Context context) {
        Request<MessageListResponse> request = new Request<MessageListResponse>("GetBeskeder") {

            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", addHeaders(params, context));
                return requestOut;
            }

            @Override
            public MessageListResponse mapResponse(JSONObject responseData) throws JSONException {
                return new MessageListResponse(responseData);
            }
        };
        backend.send(request, messagesResponseCallBack, context);
    }

    /**
     * Sends Lmnr and, only when department is non-null, Afdeling. Unlike the five-argument
     * overload, no Eannr is sent. The parameter order also differs: context comes before
     * department here but last in the other overload.
     */
    public void getProductDetails(final String lmNumber, CallBack<ProductDetailsResponse> productDetailsResponseCallBack, final Context context, final String department) {
        Request<ProductDetailsResponse> request = new Request<ProductDetailsResponse>("GetDetaljerForVare") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                body.put("Lmnr", lmNumber);
                // With a null department the Afdeling key is left out entirely rather than sent as
                // an empty value.
                if (department != null) {
                    body.put("Afdeling", department);
                }
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public ProductDetailsResponse mapResponse(JSONObject responseData) throws JSONException {
                return new ProductDetailsResponse(responseData);
            }
        };
        backend.send(request, productDetailsResponseCallBack, context);
    }

    /**
     * Requests prices for a list of product numbers. Kontonr is not passed by the caller but taken
     * from the user config in ApplicationState when createRequest runs, so a null getUserConfig()
     * at that moment throws NullPointerException while the request is built.
     */
    public void getProductPrice(final List<String> lmNumbers, CallBack<PrisForVarerResponse> prisForVarer, final Context context) {
        Request<PrisForVarerResponse> request = new Request<PrisForVarerResponse>("GetPrisForVarer") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                JSONArray jsonLmNumbers = new JSONArray();
                // Numbers are sent in list order. An empty list sends an empty LmnrList.
                for (String lmNumber : lmNumbers) {
                    jsonLmNumbers.put(lmNumber);
                }
                body.put("LmnrList", jsonLmNumbers);
                body.put("Kontonr", ApplicationState.getInstance().getUserConfig().getDefaultAccountKey());
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public PrisForVarerResponse mapResponse(JSONObject responseData) throws JSONException {
                return new PrisForVarerResponse(responseData);
            }
        };
        backend.send(request, prisForVarer, context);
    }

    /**
     * Same server method as the other getProductDetails overload, but this one also sends Eannr.
     * Afdeling is still added only for a non-null department.
     */
    public void getProductDetails(final String lmNumber, final String eanNumber, final String department, CallBack<ProductDetailsResponse> productDetailsResponseCallBack, final Context context) {
        Request<ProductDetailsResponse> request = new Request<ProductDetailsResponse>("GetDetaljerForVare") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                body.put("Lmnr", lmNumber);
                body.put("Eannr", eanNumber);
                if (department != null) {
                    body.put("Afdeling", department);
                }
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public ProductDetailsResponse mapResponse(JSONObject responseData) throws JSONException {
                return new ProductDetailsResponse(responseData);
            }
        };
        backend.send(request, productDetailsResponseCallBack, context);
    }

    /**
     * Builds the same body as the five-argument getProductDetails. Only the send call differs,
     * passing null and true as two extra arguments that Backend interprets.
     */
    public void getProductDetailsNoWait(final String lmNumber, final String eanNumber, final String department, CallBack<ProductDetailsResponse> productDetailsResponseCallBack, final Context context) {
        Request<ProductDetailsResponse> request = new Request<ProductDetailsResponse>("GetDetaljerForVare") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                body.put("Lmnr", lmNumber);
                body.put("Eannr", eanNumber);
                if (department != null) {
                    body.put("Afdeling", department);
                }
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public ProductDetailsResponse mapResponse(JSONObject responseData) throws JSONException {
                return new ProductDetailsResponse(responseData);
            }

        };

        // The two extra arguments are the only difference from getProductDetails. They are handled
        // in Backend, not here.
        backend.send(request, productDetailsResponseCallBack, context, null, true);
    }

    /**
     * Sends Lmnr alone, with no Eannr or Afdeling, through the same five-argument send as the
     * other NoWait overload.
     */
    public void getProductDetailsNoWait(final String lmNumber, CallBack<ProductDetailsResponse> productDetailsResponseCallBack, final Context context) {
        Request<ProductDetailsResponse> request = new Request<ProductDetailsResponse>("GetDetaljerForVare") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                JSONObject body = addHeaders(params, context);
                body.put("Lmnr", lmNumber);
                requestOut.put("ParamObj", body);
                return requestOut;
            }

            @Override
            public ProductDetailsResponse mapResponse(JSONObject responseData) throws JSONException {
                return new ProductDetailsResponse(responseData);
            }
        };
        backend.send(request, productDetailsResponseCallBack, context, null, true);
    }


    /**
     * Sends the same filter keys as getDirectoryGroups plus ForFavListeId, to GetVareListe, and
     * maps the reply to ProductListResponse.
     */
    public void getProductList(final ProductListRequest plRequest, CallBack<ProductListResponse> response, final Context context) {
        Request<ProductListResponse> request = new Request<ProductListResponse>("GetVareListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("katalogID", plRequest.getDirectoryId());

                body.put("SearchTerm", plRequest.getSearchTerm());
                body.put("KatalogGruppeID", plRequest.getDirectoryGroupId());
                body.put("Afdeling", plRequest.getDepartment());
                body.put("LevNavn", plRequest.getDeliveryName());
                body.put("KunCL", plRequest.getOnlyCentralWarehouse());
                body.put("ForFavListeId", plRequest.getFavouriteListId());

                return requestOut;
            }

            @Override
            public ProductListResponse mapResponse(JSONObject responseData) throws JSONException {
                return new ProductListResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * ParamObj is exactly the header object returned by addHeaders; the reply becomes
     * RegisteredDeliveryPlacesResponse.
     */
    public void getRegisteredDeliveryPlaces(CallBack<RegisteredDeliveryPlacesResponse> response, final Context context) {
        Request<RegisteredDeliveryPlacesResponse> request = new Request<RegisteredDeliveryPlacesResponse>("GetRegistreredeLevSteder") {

            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", addHeaders(params, context));
                return requestOut;
            }

            @Override
            public RegisteredDeliveryPlacesResponse mapResponse(JSONObject responseData) throws JSONException {
                return new RegisteredDeliveryPlacesResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * Sends the typed prefix as PrefixText. Unlike most methods here, the callback comes first and
     * the query last.
     */
    public void getSearchSuggestions(CallBack<SearchSuggestionsResponse> response, final Context context, final String query) {
        Request<SearchSuggestionsResponse> request = new Request<SearchSuggestionsResponse>("GetSearchSuggest") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("PrefixText", query);
                // Count is sent as the string 100 while Antal is the number 0. Both are fixed
                // values that no caller can change.
                body.put("Count", "100");
                body.put("Antal", 0);
                return requestOut;
            }

            @Override
            public SearchSuggestionsResponse mapResponse(JSONObject responseData) throws JSONException {
                return new SearchSuggestionsResponse(responseData);
            }
        };

        // The only request here sent through the four-argument send, with null as the extra
        // argument.
        backend.send(request, response, context, null);
    }

    /**
     * Sends only header fields to GetAfdelinger and maps the reply to ShopsResponse.
     */
    public void getShops(CallBack<ShopsResponse> response, final Context context) {
        Request<ShopsResponse> request = new Request<ShopsResponse>("GetAfdelinger") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public ShopsResponse mapResponse(JSONObject responseData) throws JSONException {
                return new ShopsResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * Sends the store number and delivery address from order. sendOrder uses the same Afdnr,
     * Adresse1, Adresse2, Postnr, Bynavn and Land keys, but nested inside Ordre.
     */
    public void getEkspressInfo(final OrderSettings order, CallBack<EkspressResponse> response, final Context context) {
        Request<EkspressResponse> request = new Request<EkspressResponse>("GetExpressInfo") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("Afdnr", order.getStorenr());
                body.put("Adresse1", order.getAddress1());
                body.put("Adresse2", order.getAddress2());
                body.put("Postnr", order.getZipcode());
                body.put("Bynavn", order.getCityName());
                body.put("Land", order.getCountry());
                return requestOut;
            }

            @Override
            public EkspressResponse mapResponse(JSONObject responseData) throws JSONException {
                return new EkspressResponse(responseData);
            }
        };

        backend.send(request, response, context);
    }

    /**
     * Sends only header fields to GetBrugerConfig. setUserConfig writes the defaults from the same
     * UserConfigResponse type back.
     */
    public void getUserConfig(CallBack<UserConfigResponse> response, final Context context) {
        Request<UserConfigResponse> request = new Request<UserConfigResponse>("GetBrugerConfig") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                addHeaders(params, context);
                return requestOut;
            }

            @Override
            public UserConfigResponse mapResponse(JSONObject responseData) throws JSONException {
                return new UserConfigResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * Sends accountnr as KontoNr and maps the reply to UserDropDownValuesResponse.
     */
    public void getUserDropDownValues(final String accountnr, CallBack<UserDropDownValuesResponse> response, final Context context) {
        Request<UserDropDownValuesResponse> request = new Request<UserDropDownValuesResponse>("GetBrugerDropDownValues") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("KontoNr", accountnr);
                return requestOut;
            }

            @Override
            public UserDropDownValuesResponse mapResponse(JSONObject responseData) throws JSONException {
                return new UserDropDownValuesResponse(responseData);
            }
        };
        backend.send(request, response, context);
    }

    /**
     * Synchronized, and only the first call creates the Backend. A later call with another handler
     * or URL is ignored, so switching servers needs a new process or other means.
     */
    public synchronized void initialize(Handler uiHandler, final String URL) {
        if (backend == null) {
            backend = new Backend(uiHandler, URL);
        }
    }

    /**
     * Builds ParamObj without addHeaders. It repeats the version lookup and Device field, then
     * adds ClientGUID, Password and LoginNavn instead of BrugerToken, so this request carries no
     * user token.
     */
    public void login(final String username, final String password, CallBack<LoginResponse> response, final Context context) {
        Request<LoginResponse> request = new Request<LoginResponse>("GetBrugerToken") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                String versionName;
                try {
                    // Same lookup and Ukendt fallback as addHeaders, so both paths report the same
                    // ClientVersion.
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    versionName = "Ukendt";
                }

                params.put("Device", DEVICE);
                params.put("ClientVersion", versionName);

                params.put("ClientGUID", CLIENT_GUID);
                params.put("Password", password);
                params.put("LoginNavn", username);
                return requestOut;
            }

            @Override
            public LoginResponse mapResponse(JSONObject responseData) throws JSONException {
                return new LoginResponse(responseData);
            }
        };

        backend.send(request, response, context);
    }

    /**
     * Removes one product: LMNr is an array holding the single lmNumber string, sent with ListeId.
     * The reply is ignored and mapped to null.
     */
    public void removeFromFavouriteList(String lmNumber, int favouriteListId, CallBack<Void> voidCallBack, final Context context) {
        Request<Void> request = new Request<Void>("DeleteItemsFromFavoritListe") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("ListeId", favouriteListId);
                JSONArray json = new JSONArray();
                json.put(lmNumber);
                body.put("LMNr", json);

                return requestOut;
            }

            @Override
            public Void mapResponse(JSONObject responseData) throws JSONException {
                return null;
            }

        };
        backend.send(request, voidCallBack, context);
    }

    /**
     * Reads the whole file at fileUrl into memory and sends it Base64-encoded as MedieFilBuffer,
     * next to a MediaFil object holding the metadata. MedieFilReference and ThumbMedieFilReference
     * are sent empty.
     */
    public void sendMedie(final MobilMediaFile MediaFil, final String fileUrl, CallBack<Void> voidCallBack, final Context context) {
        Request<Void> request = new Request<Void>("OpretNyMedieFil") {
            @Override
            public JSONObject createRequest() throws JSONException, IOException {
                File file = new File(fileUrl);

                // A missing file throws FileNotFoundException out of createRequest before any JSON
                // is built. How that reaches the callback is up to Backend.
                if (!file.exists()) {
                    throw new FileNotFoundException();
                }
                JSONObject requestOut = new JSONObject();

                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                JSONObject req = new JSONObject();
                // MediaFil and MedieFilBuffer are siblings inside ParamObj. The encoded bytes are
                // not placed inside the MediaFil object.
                body.put("MediaFil", req);
                req.put("ArbejdsseddelId", MediaFil.getArbejdsseddelId());
                req.put("UniktId", MediaFil.getUniktId());
                req.put("Type", MediaFil.getType());
                req.put("Beskrivelse", MediaFil.getBeskrivelse());
                req.put("Navn", MediaFil.getNavn());
                req.put("MedieFilReference", "");
                req.put("ThumbMedieFilReference", "");

                // The buffer is sized from file.length() cast to int, so a 3000-byte file gives a
                // 3000-byte buffer. A single read call is made into it.
                byte[] buffer = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(fileUrl);
                try {
                    fis.read(buffer);
                    body.put("MedieFilBuffer", LMBase64.encodeBytes(buffer));
                } finally {
                    // Closed in finally so the stream is released even when encoding or the put
                    // throws.
                    fis.close();
                }
                return requestOut;
            }

            @Override
            public Void mapResponse(JSONObject responseData) throws JSONException {
                return null;
            }

        };
        backend.send(request, voidCallBack, context);
    }

    /**
     * The summary flag picks the server method: true sends the identical body to
     * GetOrdreSummering, false to SetNyOrdre. The reply maps to OrderResponse either way.
     */
    public void sendOrder(final OrderRequest order, final boolean summary, CallBack<OrderResponse> response, final Context context) {

        // The empty starting value is always replaced by one of the two branches before the
        // Request is constructed.
        String requestName = "";
        if (summary) {
            requestName = "GetOrdreSummering";
        } else {
            requestName = "SetNyOrdre";
        }
        // The method name is fixed when the Request is constructed, so the same Request object
        // cannot switch between summary and placement later.
        Request<OrderResponse> request = new Request<OrderResponse>(requestName) {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                JSONObject req = new JSONObject();
                // Ordre is attached before being filled; JSONObject keeps the reference, so the
                // fields added below are part of the request.
                body.put("Ordre", req);
                req.put("Konto", order.getAccount());
                req.put("OrdreType", order.getOrderType());
                req.put("Reference", order.getReference());
                req.put("Afdnr", order.getStorenr());
                req.put("Levstednr", order.getDeliveryPlaceNr());
                req.put("LeveresTil", order.getDeliveryTo());
                req.put("Adresse1", order.getAddress1());
                req.put("Adresse2", order.getAddress2());
                req.put("Postnr", order.getZipcode());
                req.put("Bynavn", order.getCityName());
                req.put("Bemearkning", order.getRemark());
                req.put("OrdreGUID", order.getOrderGuid());
                req.put("Land", order.getCountry());

                req.put("EanLokationsNr", order.getEanLokNr());

                req.put("Kontostreng", order.getAccountString());
                req.put("PersonReference", order.getPersonReference());
                req.put("MobilNummer", order.getPhoneNumber());
                req.put("LeveringsPris", order.getDeliveryCharge());

                JSONArray items = new JSONArray();
                // Each order line is cast to OrderLineRequest, so a line of another type throws
                // ClassCastException while the request is built. Lines keep list order, and
                // LinieNr comes from each line rather than from its index.
                for (int i = 0; i < order.getOrderLines().size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("LinieNr", ((OrderLineRequest) order.getOrderLines().get(i)).getLineNr());
                    item.put("VareNr", ((OrderLineRequest) order.getOrderLines().get(i)).getProductNr());
                    item.put("Betegnelse", ((OrderLineRequest) order.getOrderLines().get(i)).getDescription());
                    item.put("Enhed", ((OrderLineRequest) order.getOrderLines().get(i)).getUnit());
                    item.put("Antal", ((OrderLineRequest) order.getOrderLines().get(i)).getAmount());
                    item.put("ListePris", ((OrderLineRequest) order.getOrderLines().get(i)).getListPrice());
                    items.put(item);
                }
                req.put("ListOfOrdreLins", items);

                return requestOut;
            }

            @Override
            public OrderResponse mapResponse(JSONObject responseData) throws JSONException {
                return new OrderResponse(responseData);
            }
        };

        backend.send(request, response, context);
    }

    /**
     * Copies eight default keys from userConfig under the server's spellings, such as SdtKonto and
     * StdAfdeling. mapResponse ignores the reply and returns a new Empty, so the callback gets a
     * non-null value, unlike the Void requests that yield null.
     */
    public void setUserConfig(final UserConfigResponse userConfig, CallBack<Empty> response, final Context context) {
        Request<Empty> request = new Request<Empty>("SetBrugerConfigSimple") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                body.put("SdtKonto", userConfig.getDefaultAccountKey());
                body.put("StdAfdeling", userConfig.getDefaultDeliveryStoreKey());
                body.put("StdLevSted", userConfig.getDefaultDeliveryPlaceKey());
                body.put("VareNrType", userConfig.getDefaultProductNumberTypeKey());
                body.put("StdEanLokationsNr", userConfig.getDefaultEanLokationsNumberKey());
                body.put("StdOrdreType", userConfig.getDefaultOrderTypeKey());
                body.put("AvanceType", userConfig.getDefaultAvanceTypeKey());
                body.put("StdLager", userConfig.getDefaultStdStockKey());
                return requestOut;
            }

            @Override
            public Empty mapResponse(JSONObject responseData) throws JSONException {
                return new Empty();
            }
        };

        backend.send(request, response, context);
    }

    /**
     * Applies one action to several messages: every id goes into a single Id array, and one Action
     * value covers them all. For example, ids [4, 7] with action 2 send Id [4, 7] and Action 2.
     */
    public void updateMessages(final ArrayList<Integer> messageId, final int messageaAction, CallBack<Empty> response, final Context context) {
        Request<Empty> request = new Request<Empty>("OpdaterBeskedstatus") {
            @Override
            public JSONObject createRequest() throws JSONException {
                JSONObject requestOut = new JSONObject();
                JSONObject params = new JSONObject();
                requestOut.put("ParamObj", params);
                JSONObject body = addHeaders(params, context);
                JSONArray items = new JSONArray();
                // Ids are sent in list order. An empty list sends an empty Id array with the
                // action still set.
                for (int i = 0; i < messageId.size(); i++) {
                    items.put(messageId.get(i));
                }
                body.put("Id", items);
                body.put("Action", messageaAction);
                return requestOut;
            }

            @Override
            public Empty mapResponse(JSONObject responseData) throws JSONException {
                return new Empty();
            }
        };
        backend.send(request, response, context);
    }
}
