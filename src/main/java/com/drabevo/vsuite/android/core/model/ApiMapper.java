/*
 * Copies DTO fields one by one into new entity objects for the DAOs to store; nothing is read from
 * storage, and any entity field without a DTO counterpart keeps its Java default. The overloads
 * are chosen by the DTO's static type, so passing a bare null needs a typed variable or a cast to
 * pick one.
 */
package com.drabevo.vsuite.android.core.model;

import com.drabevo.vsuite.android.core.api.dto.ApplicationMenuDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationSettingDto;
import com.drabevo.vsuite.android.core.api.dto.CustomerRecordDto;
import com.drabevo.vsuite.android.core.api.dto.CustomerStatusDto;
import com.drabevo.vsuite.android.core.api.dto.DocumentDto;
import com.drabevo.vsuite.android.core.api.dto.FutureKeyDto;
import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;
import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;
import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.model.entity.FutureKey;
import com.drabevo.vsuite.android.core.model.entity.User;

/**
 * Maps the back end's DTOs to the stored entities. Each map gives null for a null DTO.
 */
public class ApiMapper {

    public ApplicationMenu map(ApplicationMenuDto dto) {
        if (dto == null) {
            return null;
        }

        // The menu keeps the DTO's data string unchanged.
        final ApplicationMenu applicationMenu = new ApplicationMenu();
        applicationMenu.setData(dto.getData());

        return applicationMenu;
    }

    public ApplicationSetting map(ApplicationSettingDto dto) {
        if (dto == null) {
            return null;
        }

        final ApplicationSetting applicationSetting = new ApplicationSetting();
        // The setting's key becomes the entity id, which ApplicationSettingDaoImpl uses as the row
        // key, so a setting with the same key replaces the stored one.
        applicationSetting.setId(dto.getKey());
        applicationSetting.setUpdated(dto.getUpdated());
        applicationSetting.setValue(dto.getValue());

        return applicationSetting;
    }

    public User map(CustomerRecordDto dto) {
        if (dto == null) {
            return null;
        }

        final User user = new User();
        user.setFirstName(dto.getFirstName());
        user.setLastName(dto.getLastName());
        user.setMsisdn(dto.getMsisdn());

        return user;
    }

    public CustomerStatus map(CustomerStatusDto dto) {
        if (dto == null) {
            return null;
        }

        // initialPinToken and msisdn are not set from the DTO and stay null on the new status.
        final CustomerStatus customerStatus = new CustomerStatus();
        customerStatus.setPendingInitialPin(dto.isPendingInitialPin());
        customerStatus.setPendingRegistration(dto.isPendingRegistration());
        customerStatus.setRegistered(dto.isRegistered());

        return customerStatus;
    }

    public Document map(DocumentDto dto) {
        if (dto == null) {
            return null;
        }

        final Document document = new Document();
        document.setDisplayName(dto.getDisplayName());
        // The id is taken as is; DocumentDaoImpl keys rows by it and the upload service parses it
        // as a Uri.
        document.setId(dto.getId());
        document.setOwnerId(dto.getOwnerId());
        document.setOwnerName(dto.getOwnerName());
        document.setStatus(dto.getStatus());
        document.setType(dto.getType());

        return document;
    }

    public FutureKey map(FutureKeyDto dto) {
        if (dto == null) {
            return null;
        }

        final FutureKey futureKey = new FutureKey();
        // The index becomes the row id in FutureKeyDaoImpl, so keys with the same index overwrite
        // each other when stored.
        futureKey.setIndex(dto.getIndex());
        futureKey.setKey(dto.getKey());

        return futureKey;
    }
}
