/*
 * Receives HTTP POST bodies and decodes each one to a String, optionally checking credentials
 * first. onStart copies the authentication settings from the configuration into fields, and
 * process reads them on every request. When authentication is on, a request must carry the account
 * name as its path info and the matching key in the access-key header, or it is refused with 401.
 */
package com.appdynamics.analytics.io.http;

import com.appdynamics.analytics.pipeline.http.AbstractPostReceiver;
import com.appdynamics.common.io.codec.Utf8String;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;

import javax.annotation.PreDestroy;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BtReceiver
    extends AbstractPostReceiver<String, BtReceiverConfiguration> {

  public static final String HTTP_ACCESS_KEY_HEADER = "X-Analytics-Agent-Access-Key";
  /**
   * One decoder per thread, so concurrent requests never share decoder state; each thread creates
   * its own on first use.
   */
  private static final ThreadLocal<Utf8String.Decoder> TLS_UTF8_DECODERS =
      new ThreadLocal<Utf8String.Decoder>() {
        @Override
        protected Utf8String.Decoder initialValue() {
          return Utf8String.newDecoder();
        }
      };
  private static final String ERR_MSG_AUTH_FAILURE = "Credentials may be wrong";

  private boolean authenticate;
  private String accountName, accessKey;

  @Override
  public void onStart() {
    super.onStart();
    configureOnStart(getConfiguration());
  }

  @PreDestroy
  public void cleanup() {
    // Clears only the decoder held by the thread that runs this callback.
    TLS_UTF8_DECODERS.remove();
  }

  @VisibleForTesting
  final void configureOnStart(BtReceiverConfiguration cfg) {
    this.authenticate = cfg.isAuthenticate();
    this.accountName = cfg.getAccountName();
    this.accessKey = cfg.getAccessKey();
  }

  @Override
  protected String process(HttpServletRequest request, HttpServletResponse rsp)
      throws IOException, ManagedException {
    // The stream is opened before authenticating so try-with-resources closes it even when
    // authentication throws.
    try (final ServletInputStream sis = request.getInputStream()) {
      if (this.authenticate) {
        authenticate(request);
      }
      final Utf8String.Decoder decoder = TLS_UTF8_DECODERS.get();
      return decoder.decode(sis);
    }
  }

  private void authenticate(HttpServletRequest request)
      throws ManagedException {
    String requestPathInfo = request.getPathInfo(); // path after the servlet path, e.g. "/account"
    // A path of "/" has length 1 and is refused like a missing path; "/sales" yields the account
    // name "sales" once the leading slash is dropped.
    if (requestPathInfo != null && requestPathInfo.length() > 1) {
      String requestAccountName = requestPathInfo.substring(1);
      String requestAccessKey = request.getHeader(HTTP_ACCESS_KEY_HEADER);
      // Both values must match exactly; a missing header gives null, which never equals the
      // configured key.
      if (this.accountName.equals(requestAccountName) 
              && this.accessKey.equals(requestAccessKey)) {
        return;
      } else {
        throw new ManagedException(HttpServletResponse.SC_UNAUTHORIZED,
                                   ERR_MSG_AUTH_FAILURE);
      }
    } else {
      // illegal to require request path has account but none found
      throw new ManagedException(HttpServletResponse.SC_UNAUTHORIZED,
                                 ERR_MSG_AUTH_FAILURE);
    }
  }
}
