/*
 * Starts the Spring Boot application from this package downward. Once the context is ready, it
 * seeds the registration store with one sample record.
 */
package com.td.auth.nfc;

import com.td.auth.nfc.bean.NFCAuthBean;
import com.td.auth.nfc.resource.NFCAuthBeanRepo;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
@EnableAutoConfiguration
public class Main {
	public static void main(String[] args) {
        ConfigurableApplicationContext ctx = SpringApplication.run(Main.class);
        
        NFCAuthBeanRepo repository = ctx.getBean(NFCAuthBeanRepo.class);
        // The four-argument constructor upper-cases the connect ID before it is saved.
        repository.save(new NFCAuthBean("1234", "rfid1234", "w0a0v801", "pushID1234"));
    }
}
