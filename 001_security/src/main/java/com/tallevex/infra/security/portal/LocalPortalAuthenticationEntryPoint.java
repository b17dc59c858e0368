/*
 * Sends unauthenticated requests to a fixed login form path by setting it on the parent entry
 * point right before each redirect.
 */
package com.tallevex.infra.security.portal;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.security.AuthenticationException;
import org.springframework.security.ui.webapp.AuthenticationProcessingFilterEntryPoint;

/**
 * Existe para definir a URL de login dinamicamente.
 * 
 */
public class LocalPortalAuthenticationEntryPoint extends AuthenticationProcessingFilterEntryPoint {

	public void commence(ServletRequest request, ServletResponse response, AuthenticationException authException) throws IOException, ServletException {
		// Set on every call before delegating, so the parent always uses "/spring_security_login",
		// whatever login URL the bean was configured with.
		super.setLoginFormUrl("/spring_security_login");
		super.commence(request, response, authException);
	}

}
