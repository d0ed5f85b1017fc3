package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.CustomerRecordDto;
import com.drabevo.vsuite.android.core.api.dto.DeviceDetailsDto;

/**
 * API for the customer record of the logged in agent.
 */
public interface CustomerApi {

    /**
     * Retrieve the record of the customer the stored token belongs to.
     *
     * @return The customer's record, with the linked accounts.
     */
    CustomerRecordDto getCustomer();

    /**
     * Register the details of this device for the logged in customer.
     *
     * @param deviceDetails Manufacturer, model and OS of the device.
     * @return The registered details.
     */
    DeviceDetailsDto registerDeviceDetails(DeviceDetailsDto deviceDetails);

}
