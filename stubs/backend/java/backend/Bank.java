/*
 * Stands in for the state and rules of the bank's back end (agents, device keys, PINs, tokens,
 * customers, billers, transactions, documents): what BackendServer serves. Loaded from
 * stubs/backend/seed.json.
 */
package backend;

import com.drabevo.vsuite.android.core.api.dto.AccountDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationMenuDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationSettingDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationSettingsResponseDto;
import com.drabevo.vsuite.android.core.api.dto.CustomerRecordDto;
import com.drabevo.vsuite.android.core.api.dto.CustomerStatusDto;
import com.drabevo.vsuite.android.core.api.dto.DeviceDetailsDto;
import com.drabevo.vsuite.android.core.api.dto.DocumentDto;
import com.drabevo.vsuite.android.core.api.dto.FutureKeyDto;
import com.drabevo.vsuite.android.core.api.dto.MsisdnValidationTokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.SetPinRequestDto;
import com.drabevo.vsuite.android.core.api.dto.SetPinResponseDto;
import com.drabevo.vsuite.android.core.api.dto.TokenRequestDto;
import com.drabevo.vsuite.android.core.api.dto.TokenResponseDto;
import com.drabevo.vsuite.android.core.api.dto.UpdateStatusDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationRequestDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationResponseDto;
import com.drabevo.vsuite.flow.repo.customer.zanaco.ZanacoAgentMenu;
import com.drabevo.vsuite.flow.util.Util;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Bank {

    static final File SEED = new File("stubs/backend/seed.json");

    /**
     * Dates as the Gson side of the app (settings, sync status) reads them.
     */
    static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true)
            .setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    private static final String REGISTERED = "REGISTERED";
    private static final String PENDING_REGISTRATION = "PENDING_REGISTRATION";
    private static final String PENDING_INITIAL_PIN = "PENDING_INITIAL_PIN";

    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtSecret = new byte[32];

    private Seed seed;
    private Map<String, Agent> agents;
    private final Map<String, List<String>> sms = new LinkedHashMap<>();
    private final Map<String, String> deviceCodes = new LinkedHashMap<>();
    private final Map<String, String> registrationCodes = new LinkedHashMap<>();
    private final Map<String, DeviceKeys> keyring = new LinkedHashMap<>();
    private final List<Map<String, Object>> transactions = new ArrayList<>();
    private final List<Map<String, Object>> documents = new ArrayList<>();
    private String menuData;
    private Date updated;

    Bank() throws IOException {
        random.nextBytes(jwtSecret);
        reset();
    }

    /**
     * Back to the seed: keys, codes, SMS, transactions and documents are forgotten.
     */
    public synchronized void reset() throws IOException {
        seed = JSON.readValue(SEED, Seed.class);
        agents = seed.agents.stream().collect(Collectors.toMap(a -> a.msisdn, a -> a, (a, b) -> a, LinkedHashMap::new));
        sms.clear();
        deviceCodes.clear();
        registrationCodes.clear();
        keyring.clear();
        transactions.clear();
        documents.clear();
        menuData = Base64.getEncoder().encodeToString(gzip(Util.toJson(new ZanacoAgentMenu().create())));
        updated = new Date();
    }

    // ---- test view

    public synchronized List<String> sms(String msisdn) {
        return new ArrayList<>(sms.getOrDefault(msisdn, List.of()));
    }

    /**
     * Balance of an agent's or customer's account, or of a biller by its product code.
     */
    public synchronized BigDecimal balance(String accountOrBiller) {
        if (seed.billers.containsKey(accountOrBiller)) {
            return seed.billers.get(accountOrBiller).balance;
        }
        Account account = account(accountOrBiller);
        return account == null ? null : account.balance;
    }

    public synchronized List<Map<String, Object>> documents() {
        return new ArrayList<>(documents);
    }

    // ---- auth/*

    synchronized ValidationResponseDto requestMsisdnValidation(ValidationRequestDto request) {
        String code = code();
        deviceCodes.put(request.getMsisdn(), code);
        send(request.getMsisdn(), "Your Zanaco Agent device validation code is " + code + ".");
        return validation("000", "Validation code sent by SMS", null);
    }

    /**
     * Checks the code sent by SMS and gives the device new future keys, indexes 1 to futureKeyCount.
     */
    synchronized MsisdnValidationTokenResponseDto validateMsisdnToken(ValidationRequestDto request) {
        MsisdnValidationTokenResponseDto response = new MsisdnValidationTokenResponseDto();
        if (request.getToken() == null || !request.getToken().equals(deviceCodes.get(request.getMsisdn()))) {
            response.setResponseCode("005");
            response.setDescription("Invalid validation code");
            return response;
        }
        deviceCodes.remove(request.getMsisdn());
        DeviceKeys deviceKeys = new DeviceKeys(deviceHash(request.getDeviceId()));
        List<FutureKeyDto> futureKeys = new ArrayList<>();
        for (int index = 1; index <= seed.futureKeyCount; index++) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            FutureKeyDto futureKey = new FutureKeyDto();
            futureKey.setIndex(index);
            futureKey.setKey(HexFormat.of().withUpperCase().formatHex(key));
            futureKeys.add(futureKey);
            deviceKeys.keys.put(index, futureKey.getKey());
        }
        keyring.put(request.getMsisdn(), deviceKeys);
        response.setResponseCode("000");
        response.setDescription("Device validated");
        response.setFutureKeys(futureKeys);
        return response;
    }

    /**
     * An unknown MSISDN is unregistered. A pending registration is sent its registration code by
     * SMS the first time its status is asked for.
     */
    synchronized CustomerStatusDto customerStatus(String msisdn) {
        Agent agent = agents.get(msisdn);
        CustomerStatusDto status = new CustomerStatusDto();
        if (agent == null || "UNREGISTERED".equals(agent.status)) {
            return status;
        }
        status.setRegistered(true);
        status.setPendingRegistration(PENDING_REGISTRATION.equals(agent.status));
        status.setPendingInitialPin(!REGISTERED.equals(agent.status));
        if (status.isPendingRegistration() && !registrationCodes.containsKey(msisdn)) {
            String code = code();
            registrationCodes.put(msisdn, code);
            send(msisdn, "Your Zanaco Agent registration code is " + code + ".");
        }
        return status;
    }

    /**
     * Checks the registration code; answers the initial PIN token as otpCode.
     */
    synchronized ValidationResponseDto completeRegistration(ValidationRequestDto request) {
        Agent agent = agents.get(request.getMsisdn());
        if (agent == null || !PENDING_REGISTRATION.equals(agent.status)) {
            return validation("012", "No registration pending for this number", null);
        }
        if (request.getToken() == null || !request.getToken().equals(registrationCodes.get(agent.msisdn))) {
            return validation("005", "Invalid registration code", null);
        }
        registrationCodes.remove(agent.msisdn);
        agent.status = PENDING_INITIAL_PIN;
        agent.initialPinToken = HexFormat.of().formatHex(randomBytes(16));
        return validation("000", "Registration completed", agent.initialPinToken);
    }

    synchronized SetPinResponseDto setInitialPin(SetPinRequestDto request) {
        Agent agent = agents.get(request.getMsisdn());
        SetPinResponseDto response = new SetPinResponseDto();
        DeviceKeys deviceKeys = keyring.get(request.getMsisdn());
        String pin = deviceKeys == null ? null : clearPin(request.getMsisdn(), deviceKeys.keys.get(request.getKsnIndex()), request.getEncryptedPin());
        if (agent == null || !PENDING_INITIAL_PIN.equals(agent.status) || !Objects.equals(agent.initialPinToken, request.getToken())) {
            response.setRspCode("005");
            response.setDescription("Invalid PIN token");
        } else if (pin == null) {
            response.setRspCode("055");
            response.setDescription("Invalid PIN block");
        } else {
            agent.pin = pin;
            agent.status = REGISTERED;
            agent.initialPinToken = null;
            agent.tries = 0;
            response.setRspCode("000");
            response.setDescription("PIN set");
        }
        return response;
    }

    // ---- token

    /**
     * A JWT (HS256) whose payload names the agent: sub = MSISDN, user.participantId, iat, exp.
     */
    synchronized TokenResponseDto token(TokenRequestDto request) {
        Agent agent = agents.get(request.getUsername());
        if (agent == null || !REGISTERED.equals(agent.status)) {
            throw new Fault(400, "Customer not registered", "Customer not registered");
        }
        if (agent.tries >= seed.maxPinTries) {
            throw new Fault(403, "PIN tries exceeded", "PIN tries exceeded, contact your bank");
        }
        if (!checkPin(agent, request.getDukptKsn(), request.getPassword())) {
            throw new Fault(400, "PIN mismatch, attempt " + agent.tries + " of " + seed.maxPinTries, "Invalid PIN");
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("participantId", agent.participantId);
        user.put("firstName", agent.firstName);
        user.put("lastName", agent.lastName);
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", agent.msisdn);
        claims.put("user", user);
        claims.put("iat", now);
        claims.put("exp", now + seed.tokenSeconds);
        String unsigned = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + base64Url(json(claims));

        TokenResponseDto response = new TokenResponseDto();
        response.setTokenKey(unsigned + "." + base64Url(hmac(unsigned)));
        response.setTokenType("bearer");
        response.setIssuedAt(now);
        response.setExpiresIn(seed.tokenSeconds);
        return response;
    }

    /**
     * The agent a bearer token issued here names; 401 for none, a forged or an expired one.
     */
    synchronized Agent agentOf(String authorization) {
        String[] parts = authorization == null || !authorization.startsWith("Bearer ") ? new String[0] : authorization.substring(7).split("\\.");
        try {
            if (parts.length == 3 && MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) {
                Map<?, ?> claims = JSON.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class);
                Agent agent = agents.get(str(claims.get("sub")));
                if (agent != null && ((Number) claims.get("exp")).longValue() * 1000 > System.currentTimeMillis()) {
                    return agent;
                }
            }
        } catch (IllegalArgumentException | IOException e) {
            // not a token of ours
        }
        throw new Fault(401, "Missing, invalid or expired bearer token", "Your session has ended, please log in again");
    }

    // ---- info/*, customer

    synchronized ApplicationSettingsResponseDto settings(long epochMillis) {
        ApplicationSettingsResponseDto response = new ApplicationSettingsResponseDto();
        response.setApplicationSettings(seed.settings.stream().filter(s -> s.getUpdated().getTime() > epochMillis).collect(Collectors.toList()));
        return response;
    }

    /**
     * Null (404) when the app's checksum is that of the current menu.
     */
    synchronized ApplicationMenuDto menu(String checksum) {
        if (HexFormat.of().formatHex(md5(menuData)).equals(checksum)) {
            return null;
        }
        ApplicationMenuDto menu = new ApplicationMenuDto();
        menu.setData(menuData);
        return menu;
    }

    synchronized UpdateStatusDto syncStatus() {
        UpdateStatusDto status = new UpdateStatusDto();
        status.setUpdated(updated);
        return status;
    }

    synchronized CustomerRecordDto customer(Agent agent) {
        CustomerRecordDto record = new CustomerRecordDto();
        record.setActive(REGISTERED.equals(agent.status));
        record.setDeviceDetailsRegistered(!agent.devices.isEmpty());
        record.setFirstName(agent.firstName);
        record.setLastName(agent.lastName);
        record.setMsisdn(agent.msisdn);
        List<AccountDto> accounts = new ArrayList<>();
        for (Account account : agent.accounts) {
            AccountDto dto = new AccountDto();
            dto.setAlias(account.alias);
            dto.setCurrencyCode(account.currencyCode);
            dto.setToken(account.number);
            dto.setType(account.type);
            accounts.add(dto);
        }
        record.setLinkedAccounts(accounts);
        return record;
    }

    synchronized DeviceDetailsDto registerDevice(Agent agent, String deviceId, DeviceDetailsDto details) {
        agent.devices.put(deviceId, details);
        return details;
    }

    // ---- transaction list, documents

    /**
     * The agent's own transactions as PagedContent; orderBy "created;DESC" or "created;ASC".
     */
    synchronized Map<String, Object> transactions(Agent agent, String msisdn, String orderBy) {
        if (!agent.msisdn.equals(msisdn)) {
            throw new Fault(403, "Transactions of another agent", "Not allowed");
        }
        Comparator<Map<String, Object>> byCreated = Comparator.comparingLong(t -> ((Number) t.get("created")).longValue());
        List<Map<String, Object>> content = transactions.stream()
                .filter(t -> msisdn.equals(t.get("msisdn")))
                .sorted("created;DESC".equalsIgnoreCase(orderBy) ? byCreated.reversed() : byCreated)
                .collect(Collectors.toList());
        return Map.of("content", content);
    }

    synchronized DocumentDto document(Map<String, Object> body) {
        Map<String, Object> stored = new LinkedHashMap<>(body);
        stored.put("id", "DOC-" + (documents.size() + 1));
        stored.put("status", "UPLOADED");
        stored.put("content", Base64.getDecoder().decode((String) body.get("content")));
        documents.add(stored);
        DocumentDto document = new DocumentDto();
        document.setId((String) stored.get("id"));
        document.setType(str(body.get("type")));
        document.setOwnerId(str(body.get("ownerId")));
        document.setOwnerName(str(body.get("ownerName")));
        document.setDisplayName(str(body.get("displayName")));
        document.setStatus("UPLOADED");
        return document;
    }

    // ---- transaction: the flows' requests

    /**
     * Echoes the request with responseCode and responseDescription. AUTH look-ups add what they
     * found; TRANSACTION and MANAGEMENT requests check the agent's PIN block, act, and are stored
     * with RECEIPT_TEMPLATE_NAME and RECEIPT_DATA. Codes as in ResponseCode.
     */
    synchronized Map<String, Object> transaction(Agent agent, Map<String, Object> request) {
        Map<String, Object> response = new LinkedHashMap<>(request);
        Map<String, Object> data = new LinkedHashMap<>(map(request, "additionalData"));
        String ksn = str(data.remove("ksn"));
        String pinBlock = str(data.remove("pinBlock"));
        response.put("additionalData", data);
        boolean lookUp = "AUTH".equals(request.get("messageType"));
        try {
            if (lookUp) {
                lookUp(request, data);
            } else {
                if (agent.tries >= seed.maxPinTries) {
                    throw new Declined("075", "PIN tries exceeded");
                }
                if (!checkPin(agent, ksn, pinBlock)) {
                    throw new Declined(agent.tries >= seed.maxPinTries ? "075" : "055", "Invalid PIN");
                }
                Map<String, Object> receipt = new LinkedHashMap<>();
                data.put("RECEIPT_TEMPLATE_NAME", execute(agent, request, data, receipt));
                data.put("RECEIPT_DATA", Map.of("additionalData", receipt));
            }
            response.put("responseCode", "000");
            response.put("responseDescription", "Approved");
        } catch (Declined declined) {
            response.put("responseCode", declined.code);
            response.put("responseDescription", declined.getMessage());
        }
        if (!lookUp) {
            response.put("created", System.currentTimeMillis());
            transactions.add(response);
        }
        return response;
    }

    private void lookUp(Map<String, Object> request, Map<String, Object> data) {
        if ("ADMINISTRATIVE".equals(request.get("type"))) {
            Customer customer = customerByNationalId(str(map(data, "USER").get("nationalId")));
            data.put("ENROLLMENT", Map.of("additionalData", Map.of("CustomerName", customer.names)));
            return;
        }
        String product = str(map(request, "creditAccount").get("product"));
        Biller biller = biller(product);
        String name = biller.accounts.get(str(map(request, "creditAccount").get("accountNumber")));
        if (name == null) {
            throw new Declined("014", "Unknown " + biller.name + " account");
        }
        data.put("customer", Map.of("FullName", name));
        if ("UPGRADE_BOUQUET".equals(product)) {
            Map<String, Object> bouquets = new LinkedHashMap<>();
            for (Bouquet bouquet : seed.bouquets) {
                bouquets.put(String.format("%s - K %.2f", bouquet.name, bouquet.amount), Map.of("code", bouquet.code, "amount", bouquet.amount));
            }
            data.put("BOUQUETS", bouquets);
        }
    }

    /**
     * Moves the money (or opens the account); answers the receipt template's name.
     */
    private String execute(Agent agent, Map<String, Object> request, Map<String, Object> data, Map<String, Object> receipt) {
        String type = str(request.get("type"));
        if ("ADMINISTRATIVE".equals(type)) {
            return openAccount(request, data, receipt);
        }
        Account agentAccount = agent.accounts.get(0);
        BigDecimal amount = request.get("amount") == null ? BigDecimal.ZERO : new BigDecimal(request.get("amount").toString());
        if (amount.signum() <= 0) {
            throw new Declined("013", "Amount must be more than zero");
        }
        Map<String, Object> credit = map(request, "creditAccount");
        switch (type) {
            case "WITHDRAWAL": {
                String msisdn = msisdn(str(map(request, "debitAccount").get("msisdn")));
                WithdrawalCode code = seed.withdrawalCodes.stream()
                        .filter(c -> c.code.equals(data.get("WITHDRAWAL_CODE")) && c.msisdn.equals(msisdn)).findFirst()
                        .orElseThrow(() -> new Declined("014", "Invalid withdrawal code"));
                if (code.amount.compareTo(amount) != 0) {
                    throw new Declined("013", "Amount differs from the withdrawal code's");
                }
                Customer customer = seed.customers.stream().filter(c -> msisdn.equals(c.msisdn) && !c.accounts.isEmpty()).findFirst()
                        .orElseThrow(() -> new Declined("014", "No account for this mobile number"));
                move(customer.accounts.get(0), agentAccount, amount);
                seed.withdrawalCodes.remove(code);
                receipt.put("Customer", String.join(" ", customer.names));
                return "CASH_OUT";
            }
            case "DEPOSIT": {
                String number = str(credit.get("accountNumber"));
                String msisdn = msisdn(str(credit.get("msisdn")));
                // to a mobile number: the first account of its customer
                Customer customer = seed.customers.stream()
                        .filter(c -> c.accounts.stream().anyMatch(a -> msisdn != null ? msisdn.equals(c.msisdn) : a.number.equals(number)))
                        .findFirst().orElseThrow(() -> new Declined("014", "Unknown account"));
                move(agentAccount, customer.accounts.stream().filter(a -> msisdn != null || a.number.equals(number)).findFirst().get(), amount);
                receipt.put("Account Name", String.join(" ", customer.names));
                return "DEPOSIT";
            }
            case "PAYMENT": {
                Biller biller = biller(str(credit.get("product")));
                String number = str(credit.get("accountNumber"));
                if (biller.accountPattern != null ? !msisdn(number).matches(biller.accountPattern) : !biller.accounts.containsKey(number)) {
                    throw new Declined("014", "Unknown " + biller.name + " account");
                }
                Object bouquetCode = map(data, "BOUQUET").get("code");
                if (bouquetCode != null && seed.bouquets.stream().noneMatch(b -> b.code.equals(bouquetCode) && b.amount.compareTo(amount) == 0)) {
                    throw new Declined("013", "Amount differs from the bouquet's price");
                }
                move(agentAccount, null, amount);
                biller.balance = biller.balance.add(amount);
                if (biller.accounts.containsKey(number)) {
                    receipt.put("Customer", biller.accounts.get(number));
                }
                if (biller.unitPrice != null) {
                    receipt.put("Units", amount.divide(biller.unitPrice, 2, RoundingMode.DOWN).toPlainString());
                    receipt.put("Token", String.format("%010d%010d", random.nextInt(1_000_000_000), random.nextInt(1_000_000_000))
                            .replaceAll("(\\d{4})(?=\\d)", "$1-"));
                }
                return "PREPAID".equals(request.get("extendedType")) ? "AIRTIME" : "BILL_PAYMENT";
            }
            default:
                throw new Declined("012", "Unsupported transaction type " + type);
        }
    }

    /**
     * Account opening: the names must be the national registry's; the new account gets the next
     * number and the product of debitAccount; the response's USER.id is the customer's id.
     */
    private String openAccount(Map<String, Object> request, Map<String, Object> data, Map<String, Object> receipt) {
        Map<String, Object> user = new LinkedHashMap<>(map(data, "USER"));
        Customer customer = customerByNationalId(str(user.get("nationalId")));
        if (!customer.names.contains(str(user.get("firstName"))) || !customer.names.contains(str(user.get("lastName")))) {
            throw new Declined("012", "Names differ from the national registry's");
        }
        for (Object id : map(data, "KYC_DOCUMENT_IDS").values()) {
            if (documents.stream().noneMatch(d -> d.get("id").equals(id))) {
                throw new Declined("012", "Unknown document " + id);
            }
        }
        Account account = new Account();
        account.number = String.valueOf(seed.customers.stream().flatMap(c -> c.accounts.stream())
                .mapToLong(a -> Long.parseLong(a.number)).max().orElse(2000000000L) + 1);
        account.product = str(map(request, "debitAccount").get("product"));
        account.alias = account.product;
        account.currencyCode = str(request.get("currencyCode"));
        account.balance = BigDecimal.ZERO;
        customer.accounts.add(account);
        if (customer.msisdn == null) {
            customer.msisdn = msisdn(str(user.get("mobileNumber")));
        }
        user.put("id", customer.id);
        data.put("USER", user);
        receipt.put("Account Number", account.number);
        return "ACCOUNT_OPENING";
    }

    private static void move(Account from, Account to, BigDecimal amount) {
        if (from.balance.compareTo(amount) < 0) {
            throw new Declined("051", "Insufficient funds");
        }
        from.balance = from.balance.subtract(amount);
        if (to != null) {
            to.balance = to.balance.add(amount);
        }
    }

    private Biller biller(String product) {
        Biller biller = product == null ? null : seed.billers.get(product);
        if (biller == null) {
            throw new Declined("014", "Unknown biller " + product);
        }
        return biller;
    }

    private Customer customerByNationalId(String nationalId) {
        return seed.customers.stream().filter(c -> c.nationalId.equals(nationalId)).findFirst()
                .orElseThrow(() -> new Declined("014", "No customer with NRC " + nationalId));
    }

    private Account account(String number) {
        return agents.values().stream().flatMap(a -> a.accounts.stream())
                .filter(a -> a.number.equals(number)).findFirst()
                .orElseGet(() -> seed.customers.stream().flatMap(c -> c.accounts.stream()).filter(a -> a.number.equals(number)).findFirst().orElse(null));
    }

    // ---- PINs and keys

    /**
     * A wrong PIN counts a try; a right one clears the count.
     */
    private boolean checkPin(Agent agent, String ksn, String encryptedPinBlock) {
        DeviceKeys deviceKeys = keyring.get(agent.msisdn);
        // KSN: "FFFF", 11 hex of the MD5 of the device id, the key index as 5 hex (CryptoUtil.getKsn)
        String key = deviceKeys == null || ksn == null || ksn.length() != 20 || !ksn.substring(4, 15).equals(deviceKeys.device)
                ? null : deviceKeys.keys.get(Integer.parseInt(ksn.substring(15), 16));
        if (agent.pin != null && agent.pin.equals(clearPin(agent.msisdn, key, encryptedPinBlock))) {
            agent.tries = 0;
            return true;
        }
        agent.tries++;
        return false;
    }

    /**
     * The PIN of an ISO 9564 format 0 block under a double length 3DES key (K1K2K1), the
     * MSISDN without its last digit standing in for the PAN; null if it is no such block.
     */
    static String clearPin(String msisdn, String keyHex, String encryptedHex) {
        if (keyHex == null || encryptedHex == null) {
            return null;
        }
        try {
            byte[] key = HexFormat.of().parseHex(keyHex);
            byte[] tripleKey = new byte[24];
            System.arraycopy(key, 0, tripleKey, 0, 16);
            System.arraycopy(key, 0, tripleKey, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tripleKey, "DESede"));
            byte[] block = cipher.doFinal(HexFormat.of().parseHex(encryptedHex));
            String pan = msisdn.substring(0, msisdn.length() - 1);
            pan = pan.substring(Math.max(0, pan.length() - 12));
            byte[] account = HexFormat.of().parseHex("0000" + "0".repeat(12 - pan.length()) + pan);
            for (int i = 0; i < 8; i++) {
                block[i] ^= account[i];
            }
            String field = HexFormat.of().withUpperCase().formatHex(block);
            int length = Character.digit(field.charAt(1), 16);
            return field.matches("0[4-9A-C]\\d{" + length + "}F{" + (14 - length) + "}") ? field.substring(2, 2 + length) : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static String deviceHash(String deviceId) {
        return HexFormat.of().withUpperCase().formatHex(md5(deviceId)).substring(0, 11);
    }

    // ---- helpers

    private void send(String msisdn, String text) {
        System.out.println("[backend] SMS to " + msisdn + ": " + text);
        sms.computeIfAbsent(msisdn, m -> new ArrayList<>()).add(text);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static ValidationResponseDto validation(String code, String description, String otpCode) {
        ValidationResponseDto response = new ValidationResponseDto();
        response.setResponseCode(code);
        response.setDescription(description);
        response.setOtpCode(otpCode);
        return response;
    }

    /**
     * International form of a mobile number as the flows take it ("0977123456" -> "260977123456").
     */
    private static String msisdn(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("\\D", "");
        return digits.startsWith("260") ? digits : "260" + digits.replaceFirst("^0+", "");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> parent, String key) {
        Object value = parent.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Map.of();
    }

    private static String str(Object value) {
        return value == null ? null : value.toString();
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static byte[] json(Object value) {
        try {
            return JSON.writeValueAsBytes(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * An HTTP error: the status and an ErrorResponseDto of description and display text.
     */
    static class Fault extends RuntimeException {
        final int status;
        final String display;

        Fault(int status, String description, String display) {
            super(description);
            this.status = status;
            this.display = display;
        }
    }

    /**
     * A declined request: answered with 200 and its response code.
     */
    static class Declined extends RuntimeException {
        final String code;

        Declined(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    // ---- seed shapes

    public static class Seed {
        public int maxPinTries;
        public long tokenSeconds;
        public int futureKeyCount;
        public List<ApplicationSettingDto> settings;
        public List<Agent> agents;
        public List<Customer> customers;
        public List<WithdrawalCode> withdrawalCodes;
        public List<Bouquet> bouquets;
        public Map<String, Biller> billers;
    }

    public static class Agent {
        public String msisdn;
        public String firstName;
        public String lastName;
        public String participantId;
        public String pin;
        public String status;
        public String initialPinToken;
        public List<Account> accounts;
        int tries;
        final Map<String, DeviceDetailsDto> devices = new LinkedHashMap<>();
    }

    public static class Account {
        public String number;
        public String alias;
        public String type;
        public String product;
        public String currencyCode;
        public BigDecimal balance;
    }

    public static class Customer {
        public String id;
        public String nationalId;
        public List<String> names;
        public String msisdn;
        public List<Account> accounts;
    }

    public static class WithdrawalCode {
        public String code;
        public String msisdn;
        public BigDecimal amount;
    }

    public static class Bouquet {
        public String code;
        public String name;
        public BigDecimal amount;
    }

    public static class Biller {
        public String name;
        public String accountPattern;
        public Map<String, String> accounts = Map.of();
        public BigDecimal unitPrice;
        public BigDecimal balance;
    }

    private static class DeviceKeys {
        final String device;
        final Map<Integer, String> keys = new LinkedHashMap<>();

        DeviceKeys(String device) {
            this.device = device;
        }
    }
}
