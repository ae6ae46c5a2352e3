/*
 * Spring Data builds each finder's query from its name as an exact field match; save and findAll
 * come from CrudRepository.
 */
package com.td.auth.nfc.resource;

import com.td.auth.nfc.bean.NFCAuthBean;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface NFCAuthBeanRepo extends CrudRepository<NFCAuthBean, Long> {
    List<NFCAuthBean> findByConnectID(String connectID);
    List<NFCAuthBean> findByDeviceID(String deviceID);
    List<NFCAuthBean> findByCardRFID(String cardRFID);
}
