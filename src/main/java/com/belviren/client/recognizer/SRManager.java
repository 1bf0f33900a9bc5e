package com.belviren.client.recognizer;

import com.belviren.client.http.custom.VHttpConnection;
import com.belviren.client.net.ConnectionProvider;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.SRResponseParser;
import com.belviren.client.util.ThreadPoolExecutor;

import java.io.IOException;

/**
 * Provides connection methods for an individual server.
 */
public class SRManager {
  
  private ClientMeta clientMeta;
  
  private SoftwareMeta softwareMeta;
  
  SRServerDetails serverDetails;
  
  /** Connection to use for sending requests. */
  private VHttpConnection srCon;
  
  private static final String VLSPEAKER = "VLSPEAKER";

  /**
   * Default listener that is added to every new request.
   */
  private SRRequestListener requestListener;
  
  /**
   * init caps the pool at 8 workers, and readyForRecognition reports whether it is saturated.
   */
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor("SRWorker");
  
  /**
   * Id of the next request.
   */
  private int ivRequestId = 1;
  
  /** something to get connections from */
  private ConnectionProvider connectionProvider = null;
  
  /** How to parse responses */
  private SRResponseParser responseParser = null;
  
  /** Timings container */
  private TimingRepository timings;
  
  /** The last guttID returned by the most recent speech recognition request fullfilled by
   *  these server details
   */
  private volatile String ivLastGuttID;
  
  /**
   * Creates an object and initializes it with the needed non-final attributes.
   * @param connectionProvider a shared connection provider for all managers to use
   */
  public SRManager(ConnectionProvider connectionProvider, TimingRepository timings) {
    this.connectionProvider = connectionProvider;
    this.timings = timings;
    this.responseParser = new SRResponseParser();
  }
  
  
  /**
   * Set the connection provider for this object to use.
   * @param connectionProvider the new connection provider.
   */
  public void setConnectionProvider(ConnectionProvider connectionProvider) {
    this.connectionProvider = connectionProvider;
  }
  
  
  /**
   * Initializes manager with non-final attributes.
   * @param serverDetails the server to use
   */
  public void init(SRServerDetails serverDetails, SRRequestListener listener,
      ClientMeta clientMeta, SoftwareMeta softwareMeta) {
    this.requestListener = listener;
    this.clientMeta = clientMeta;
    this.softwareMeta = softwareMeta;
    setServer(serverDetails);
    this.executor.setMaxPoolSize(8);
  }
  
  
  /**
   * Gets the SRResponseParser that this manager uses
   * @return The response parser
   */
  public SRResponseParser getResponseParser() {
    return responseParser;
  }
  
  
  /**
   * Set the server details for this manager to use.
   * @param serverDetails the new server details
   */
  public void setServer(SRServerDetails serverDetails) {
    this.serverDetails = serverDetails;
  }
  
  /**
   * Get the details of the server used by this manager.
   * @return the server details
   */
  public SRServerDetails getServerDetails() {
    return this.serverDetails;
  }
  
  
  /**
   * Closes the open connection, if any, and shuts down the executor.
   */
  public void destroy() {
    // Close errors are ignored, and the executor is shut down whether or not a connection was
    // open.
    if(srCon != null && srCon.isOpen()) {
      try {
        srCon.close();
      } catch (IOException e) {
        // ignore any errors on close
      }
    }
    
    executor.shutdown();
  }
  
  /**
   * Checks whether this server is available for another recognition request or not.
   * @return true if this server is available for another recognition or false if busy.
   */
  public boolean readyForRecognition() {
    return !executor.isBusy();
  }
  
  /**
   * Creates a new request for this server and hands it to the executor.
   * @param context The context to use for the request.  Can be null if desired
   * @return the request
   */
  public SRRequest newRequest(final SRContext context) {
    SRRequest request = SRRequest.newRequest(this.clientMeta, this.softwareMeta, this, timings);
    request.setContext(context);
    // The default listener is attached before execute, so the request cannot report before anyone
    // is listening.
    request.addListener(this.requestListener);
    executor.execute(request);
    return request;
  }
  
  public void newConnectRequest() {
    // Does nothing while an open connection exists. Otherwise it connects ahead of the next
    // recognition.
    if ((this.srCon == null) || (!this.srCon.isOpen())) {
      final SRRequest request = SRRequest.newConnectRequest(
          this.clientMeta, this.softwareMeta, this, timings);
      // This listener ignores results and failures. It only captures the connection once CONNECTED
      // is reached.
      request.addListener(new SRRequestListener() {
        public void resultReceived(SRRecognitionResponse resp) {
        }
        
        public void requestFailed(RecState error) {
        }
        
        public void stateChanged(RecState newState) {
          if (newState == RecState.CONNECTED) {
            // Stored so that getConnection reuses it instead of opening another.
            SRManager.this.srCon = request.getConnection().getConnection();
          }
        }
      });
      executor.execute(request);
    }
  }
  
  
  
  /**
   * Get a connection to this server.
   * 
   * @return the http connection to use
   * @throws IOException if the connection could not be made
   */
  public HttpConnectionAdapter getConnection() throws IOException {
    HttpConnectionAdapter conn;
    // Reuse the existing connection if it is still open, otherwise create
    // a completely new connection to replace the old one
    if(this.srCon != null && this.srCon.isOpen()) {
      // Reuse sends only the URL path and does not advance the request id.
      conn = HttpConnectionAdapter.useConnection(this.srCon, "POST", this.serverDetails.getASRURL().path,
          this.clientMeta, this.softwareMeta, null, ivRequestId);
    } else {
      // A new connection uses the full URL and post-increments the id: the first new connection
      // sends 1, and later reuses send 2.
      conn = HttpConnectionAdapter.newConnection(this.connectionProvider, "POST", this.serverDetails.getASRURL(),
          this.clientMeta, this.softwareMeta, null, ivRequestId++);
      // Kept so that the next call can reuse it while it stays open.
      this.srCon = conn.getConnection();
    }
    return conn;
  }
  
  
  /**
   * Sends a single statistics object to the server.
   * @param stats the stats to send
   */
  public void sendStatistics(SRStatistics stats) {
    // A single statistic is wrapped in a one-element collection so it follows the same scheduling
    // path.
    SRStatisticsCollection collection = new SRStatisticsCollection();
    collection.addStatistics(stats);
    collection.schedule(this.serverDetails, this.clientMeta, this.softwareMeta);
  }
  
  
  /**
   * Sends statistics collection to the server.
   * @param collection the stats to send
   */
  public void sendStatsCollection(SRStatisticsCollection collection) {
    collection.schedule(this.serverDetails, this.clientMeta, this.softwareMeta);
  }
  
  /**
   * @return the ivLastGuttID
   */
  public String getLastGuttID()
  {
      return ivLastGuttID;
  }
  
  /**
   * @param lastGuttID the ivLastGuttID to set
   */
  public void setLastGuttID(final String lastGuttID)
  {
      // The field is volatile, so readers on other threads see the latest id.
      this.ivLastGuttID = lastGuttID;
  }
};
