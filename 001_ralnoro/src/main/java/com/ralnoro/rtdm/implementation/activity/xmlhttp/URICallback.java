package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.HttpParameterType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.ParameterInfo;
import com.ralnoro.rtdm.implementation.resource.HttpResourceHandle;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.util.UriTemplate;
import org.springframework.web.util.UriUtils;

/**
 * Builds the URI to be sent to the server, by extracting values from the Payload.
 */
public class URICallback implements HttpResourceHandle.URIHandler, Serializable {

	/**
	 * Get a useable logger.
	 */
	private static final Logger _logger = LogManager.getLogger(URICallback.class);

	private final String _uriTemplate;
	private final List<ParameterInfo> _parameters;
	
	public URICallback(String uriTemplate, List<ParameterInfo> parameters) {
		_uriTemplate = uriTemplate;
		_parameters  = parameters;
	}
	
	/**
	 * UriTemplate that URI-encodes the expanded template string as UTF-8 before creating the {@link URI}.
	 */
	private static class HttpUrlTemplate extends UriTemplate {
		private static final long serialVersionUID = 1L;

		public HttpUrlTemplate(String uriTemplate) {
			super(uriTemplate);
		}

		/**
		 * Encodes the expanded URI string and creates the {@link URI} from it.
		 * An invalid result is reported as an {@link IllegalArgumentException}.
		 */
		protected URI encodeUri(String uri) {
			try {				
				// The whole expanded string is encoded in one pass, so characters in the base and
				// template are encoded as well as the parameter values.
				String encoded = UriUtils.encode(uri, "UTF-8");
				return new URI(encoded);
			}
			catch (URISyntaxException ex) {
				throw new IllegalArgumentException("Could not create HTTP URL from [" + uri + "]: " + ex, ex);
			}
		}
	}
	/**
	 * Generate the URI based on the contents of the payload.
	 * Throws an unchecked exception if something goes wrong.
	 * 
	 * @param uriBase base of the URI, prepended to the template
	 * @param payload values for the URI parameters
	 * @return the expanded URI
	 */
	@Override
	public URI buildURI(String uriBase, Payload payload) {
		StringBuilder sb = new StringBuilder();
		// The base is prefixed to the template, so any slash between them has to come from the
		// base or the template.
		sb.append(uriBase);
		sb.append(_uriTemplate);
		String newTemplate = sb.toString();
		if ( _logger.isDebugEnabled() ) {
			_logger.debug("Building URI with template:" + newTemplate + " payload:" + payload.toString());
		}
		HttpUrlTemplate template = new HttpUrlTemplate(newTemplate);

		Map<String,Object> map = new HashMap<String,Object>();
		for ( ParameterInfo parameter : _parameters ) {
			// Only URI-type parameters fill placeholders; the map key is the parameter location,
			// which must match a variable name in the template.
			if ( parameter.getHttpParameterType() == HttpParameterType.URI ) {
				map.put(parameter.getLocation(), payload.getObject(parameter.getName()));
			}
		}
		// Payload values that are absent go in as null.
		return template.expand(map);
	}
}
