/*
 * Reads a stream's station name and current title in the background and passes them to a listener
 * on the UI thread. fetchMetadata connects with ICY metadata requested and takes the name from the
 * icy-name header. It finds the metadata interval in the headers, or else in header text read from
 * the body, then reads one metadata block and parses StreamTitle from it. Playlist content, a
 * timeout or a missing interval end the fetch early with empty fields.
 */
package com.mivorio.dev86290.app218177;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask {
	
	private MetadataListener listener;
	/**
	 * Caps how long the body is scanned for header text. It is checked only about once every 32 KB
	 * read, against the time the scan began.
	 */
	private long timeoutMillis;
	private String url;
	private long startTime;
	@SuppressWarnings("unused")
	private long metadataTime;
	
	private boolean stopped = false;
	
	public StreamMetadataTask(MetadataListener listener,
			long timeoutMillis) {
		this.listener = listener;
		this.timeoutMillis = timeoutMillis;
	}
	
	// Get the metadata title and name from a station's stream
	private StreamInfo fetchMetadata(String... params) {
		// Starts with an empty title and name, so each early return yields empty strings for
		// whatever was not found.
		StreamInfo si = new StreamInfo();

        InputStream stream = null;
		try {
	        this.url = params[0];
	        this.startTime = System.currentTimeMillis(); 
	        
	        URL url = new URL(this.url);
	        URLConnection conn= url.openConnection();
	        // Asks the server to interleave metadata blocks into the audio, one every icy-metaint
	        // bytes.
	        conn.setRequestProperty("Icy-MetaData", "1");
	        conn.setRequestProperty("Connection", "close");
	        conn.setRequestProperty("Accept", "*/*");
	        conn.connect();
	        
	        // Header names are case-insensitive, but a JVM's map keeps the server's case
	        // ("Icy-Name"), so the names are looked up in lower case.
	        Map<String, List<String>> headers = new HashMap<String, List<String>>();
	        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
	        	// The status line's entry has a null key, so it is skipped before the name is
	        	// lower-cased.
	        	if (h.getKey() != null) headers.put(h.getKey().toLowerCase(java.util.Locale.US), h.getValue());
	        }
	        stream = new BufferedInputStream(conn.getInputStream());
	         
	        // Extract station name
	        if (headers.containsKey("icy-name")) {
	        	si.name = headers.get("icy-name").get(0);
	        }
	        // Check if icy-metaint header is present
	        int metaInt = -1;
	        if (!headers.containsKey("icy-metaint")) {
	        	// The header is not among the connection headers, so it has to be read from the stream
	        	int i = 0;
                List<String> playlistTypes = new ArrayList<String>( PlsParser.CONTENT_TYPES.size() + M3uParser.CONTENT_TYPES.size() + AsxParser.CONTENT_TYPES.size() + XspfParser.CONTENT_TYPES.size() );
                playlistTypes.addAll( PlsParser.CONTENT_TYPES );
                playlistTypes.addAll( M3uParser.CONTENT_TYPES );
                playlistTypes.addAll( AsxParser.CONTENT_TYPES );
                playlistTypes.addAll( XspfParser.CONTENT_TYPES );
            	// bail out if the connection has one of the known content types
        		if ( ContentTypeChecker.matches( conn ,  playlistTypes ) ) {
        			stopped = true;
        			return si;
        		}
	        	// Collects body bytes until a blank line ends the header text or the stream ends.
	        	CharRingBuffer headerText = new CharRingBuffer( 4096 );
	        	long lastUpdateTime = System.currentTimeMillis();
	        	while ( true )  {
	        		int ix = stream.read();
	        		if ( -1 != ix ) {
	        			headerText.append( (char) ix );
	        			if ( headerText.endsWith( "\r\n\r\n" ) ) {
	        				break;
	        			}
	        			// Cancellation is checked after every byte, but the timeout only each time
	        			// the byte counter wraps.
	        			if  ( isCancelled() )  return si;

	        			// check the elapsed time every 32768 bytes
	        			if ( i > 32768 ) {
	        				i = 0;
	        				long t = System.currentTimeMillis() - lastUpdateTime;
	        				// A negative elapsed time, from the clock moving back, also ends the
	        				// scan.
	        				if ( t < 0 || t >= timeoutMillis ) {
	        					stopped = true;
		        				return si;
	        				}
	        			} else {
	        				i++;
	        			}
	        		}  else {
	        			break;
	        		}
	        	}
        		// The line must sit between two CRLFs, so it cannot be the first line, and the
        		// name must be lower case. For example, "ICY 200 OK\r\nicy-metaint: 8192\r\n"
        		// yields 8192.
        		Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
        		Matcher matcher = p.matcher(headerText.toString());
        		if (matcher.find()) {
        			metaInt = Integer.parseInt( matcher.group(2) );
        		}
	        }  else {
	        	metaInt = Integer.parseInt( headers.get("icy-metaint").get(0) );
	        }
            // With no interval from either source, the metadata block cannot be located in the
            // stream.
            if ( -1 == metaInt ) {
            	stopped = true;
            	return si;
            }
            this.metadataTime = System.currentTimeMillis();
            // i numbers body bytes from 1, so byte metaInt + 1 is the length byte.
            int i = 0;
	    	StringBuilder sb = new StringBuilder(4080);
	    	boolean shouldAppend;
            // Until the length byte arrives, metaLength holds 4080, the largest value one byte can
            // give (255 × 16).
            int metaLength = 4080, abyte;
	        while ( true ) {
	        	abyte = stream.read();
	        	if ( abyte == -1 )  {
	        		break;
	        	}
	        	i++;
	        	// the byte after the audio block gives the metadata length in units of 16 bytes
	        	if ( i == metaInt + 1 ) {
	        		metaLength = (int)abyte * 16;
	        	}
	        	// Only bytes after the length byte are kept, and zero bytes are padding and
	        	// skipped.
	        	// The block is bytes metaInt + 2 to metaInt + 1 + metaLength.
	        	shouldAppend = i > metaInt + 1 && i <= metaInt + 1 + metaLength;
	        	if ( shouldAppend && abyte != 0 ) {
	        		sb.append ( (char) abyte );
	        	}
	        	// With metaInt 8192 and a length byte of 2, bytes 8194 to 8225 are kept and the
	        	// loop stops after byte 8225. A length byte of 0 stops the loop at the length byte
	        	// itself.
	        	if ( i > metaInt + metaLength ) {
	        		break; 
	        	}
	        	if ( isCancelled() )  break;
	        }
            Map metadata = parseMetadata( sb.toString() );
            if (metadata.containsKey("StreamTitle")) {
            	si.title = (String) metadata.get("StreamTitle");
            	si.title = si.title.trim();
            }
		} catch( MalformedURLException me ) {
            // return whatever was read so far
     } catch( IOException ioe ) {
            // return whatever was read so far
    } finally {
       	if ( null != stream ) {
    		try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
		return si;
	}

	/**
	 * Splits on semicolons and keeps each piece of the form key='value'. For example,
	 * "StreamTitle='Song';StreamUrl='';" gives StreamTitle → Song and StreamUrl → empty.
	 */
	private static Map parseMetadata(String metaString) {
        Map metaData = new HashMap();
        String[] metaParts = metaString.split(";");
        // Keys are letters only, and the value runs to a quote that ends the piece. A later
        // duplicate key overwrites an earlier one.
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        Matcher m;
        for ( int i = 0; i < metaParts.length; i++ ) {
        	m = p.matcher(metaParts[i]);
        	if (m.find()) {
        		metaData.put( m.group(1) , m.group(2) );
        	}
        }
        return metaData;
	}

	
	public final void clearListener() {
		this.listener = null;
	}
	
	public final String getUrl() {
		return ( this.url != null ) ? this.url : "";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(Object... params) {
		return this.fetchMetadata( (String[] ) params );
	}

	@Override
	protected final void onCancelled() {
		// With the listener cleared, a late result reaches no one, and with the url reset, getUrl
		// returns an empty string.
		this.listener = null;
		this.url = "";
		this.metadataTime = 0;
	}
	
	@Override
	protected final void onPostExecute( Object result ) {
		StreamInfo data = (StreamInfo) result;
		// Checked on the UI thread, so a cancel or clearListener before delivery drops the result.
		if (isCancelled() || listener == null) {return;}
		if ( null != data ) { 
			listener.onMetadataReceived( data.title, data.name );
		}  else {
			listener.onMetadataReceived( "" , "" );
		}
	}
}
