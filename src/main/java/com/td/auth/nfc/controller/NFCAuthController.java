/*
 * Exposes registration, NFC authentication and record lookup over REST, all backed by one
 * repository. A successful POST to /nfcauth/auth puts the matched record's connect ID into an
 * in-memory set. A later GET on the same path removes that ID and reports success, so each
 * authentication is confirmed once. The set lives only in this controller and is shared across
 * request threads.
 */
package com.td.auth.nfc.controller;

import com.td.auth.nfc.bean.NFCAuthBean;
import com.td.auth.nfc.bean.Status;
import com.td.auth.nfc.resource.NFCAuthBeanRepo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NFCAuthController {
	@Autowired
	private NFCAuthBeanRepo repo;
	// connect IDs authenticated via NFC; each entry is consumed by a single GET check
	private Set<String> authCache = Collections.synchronizedSet(new HashSet<String>());
	
    @RequestMapping(method=RequestMethod.POST, value = "/nfcauth/reg")
    public Status registerNFCAuth(@RequestBody NFCAuthBean bean) {
        System.out.println("Persisting new NFC auth" + bean);
        repo.save(bean);
        return new Status("success");
    }

    @RequestMapping(method=RequestMethod.POST, value = "/nfcauth/auth")
    public Status postAuth(@RequestBody NFCAuthBean bean) {
        System.out.println("Authenticating with NFC info" + bean);
        Iterable<NFCAuthBean> foundBeans = null;
        
        // A missing or empty device ID leaves foundBeans null, so the request fails without a
        // query.
        if (bean.getDeviceID() != null && !bean.getDeviceID().isEmpty()) {
        	foundBeans = repo.findByDeviceID(bean.getDeviceID());
        }
        
        if (foundBeans == null) {
        	return new Status("fail");
        }
        
    	// Several records may share a device ID; the first one whose card RFID also matches wins.
    	for (NFCAuthBean foundBean : foundBeans) {
        	if (foundBean.authMatch(bean)) {
        		System.out.println("NFC Auth Records found: " + foundBean);
        		authCache.add(foundBean.getConnectID());
        		return new Status("success");
        	}
        }
    	
    	return new Status("fail");
    }
	
    @RequestMapping(method=RequestMethod.GET, value = "/nfcauth/auth")
    public Status getAuth(@RequestParam(value="connectID", required=false) String connectID) {
        System.out.println("checking authCache for authtication of customer with connectID: " + connectID);
        // Upper-casing matches the stored form. remove both checks and consumes the entry, so a
        // second GET for the same ID returns fail.
        boolean result = connectID != null && authCache.remove(connectID.toUpperCase());
        if (result) {
	        return new Status("success");
        }
        else {
	        return new Status("fail");
        }
    }
    
	@RequestMapping(method=RequestMethod.GET, value = "/nfcauth")
    public Iterable<NFCAuthBean> getNFCAuth(@RequestParam(value="connectID", required=false) String connectID) {
		Iterable<NFCAuthBean> foundBeans = null;
		// An absent or empty connectID lists every record instead.
		if (connectID != null && !connectID.isEmpty()) {
			foundBeans = repo.findByConnectID(connectID.toUpperCase());
		}
		else {
			foundBeans = repo.findAll();
		}
		
        System.out.println("NFC Auth Records found: ");

        // This loop only logs. The same Iterable is returned and serialized, with card RFIDs
        // omitted by the entity's JSON settings.
        for (NFCAuthBean bean: foundBeans) {
        	System.out.println(bean);
        }
        
        return foundBeans;
    }
}
