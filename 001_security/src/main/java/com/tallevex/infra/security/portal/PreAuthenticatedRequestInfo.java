/*
 * Holds the identity of a portal-authenticated user as plain strings plus its TipoPortal, with no
 * validation or derived values. Most legacy fields have package-private setters, so only code in
 * this package, such as PortalUtil, can fill them. portal, userName and cpf can be set from
 * anywhere.
 */
package com.tallevex.infra.security.portal;

public class PreAuthenticatedRequestInfo  {

    /**
     * Null until set; toString prints it through getValue.
     */
    private TipoPortal portal;
    /**
     * When PortalUtil fills this object, it holds the per-portal code derived there rather than
     * the raw value read from cookies or parameters.
     */
    private String userName;
    private String usrtip;
    private String empcod;
    private String usrcod;
    private String sesnum;
    private String webusrcod;
    private String corsus;
    private String macsissgl;
    private String cpf;

    public PreAuthenticatedRequestInfo() {
        super();
    }

    /**
     * Sets only userName and portal; every other field stays null.
     */
    public PreAuthenticatedRequestInfo(String userName, TipoPortal portal) {
        super();
        this.portal = portal;
        this.userName = userName;
    }

    public TipoPortal getPortal() {
        return portal;
    }

    public void setPortal(TipoPortal portal) {
        this.portal = portal;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getUsrtip() {
        return usrtip;
    }

    void setUsrtip(String usrtip) {
        this.usrtip = usrtip;
    }

    public String getEmpcod() {
        return empcod;
    }

    void setEmpcod(String empcod) {
        this.empcod = empcod;
    }

    public String getUsrcod() {
        return usrcod;
    }

    void setUsrcod(String usrcod) {
        this.usrcod = usrcod;
    }

    public String getSesnum() {
        return sesnum;
    }

    void setSesnum(String sesnum) {
        this.sesnum = sesnum;
    }

    public String getWebusrcod() {
        return webusrcod;
    }

    void setWebusrcod(String webusrcod) {
        this.webusrcod = webusrcod;
    }

    public String getCorsus() {
        return corsus;
    }

    void setCorsus(String corsus) {
        this.corsus = corsus;
    }

    public String getMacsissgl() {
        return macsissgl;
    }

    void setMacsissgl(String macsissgl) {
        this.macsissgl = macsissgl;
    }    

    
	/**
	 * Builds a one-line dump for logging. Null string fields print as "null", while a null portal
	 * prints as nothing after "portal:".
	 */
	public String toString() {
        final String str1 = "PreAuthenticatedRequestInfo";
        String str = "";
        
        if ( portal != null ) 
            str += portal.getValue();
        
        StringBuffer sb = new StringBuffer(str1); 
        sb.append(" portal:").append(str);
        sb.append(" userName:").append(userName);
        sb.append(" usrtip:").append(usrtip);
        sb.append(" empcod:").append(empcod);
        sb.append(" usrcod:").append(usrcod);
        sb.append(" webusrcod:").append(webusrcod);
        sb.append(" sesnum:").append(sesnum);
        sb.append(" corsus:").append(corsus);
        sb.append(" cpf:").append(cpf);
        sb.append(" macsissgl:").append(macsissgl);
        
        return sb.toString();
    }

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
}
