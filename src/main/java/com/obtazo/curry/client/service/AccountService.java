/*
 * Exposes the account endpoints under "/accountService/" as Java methods that each describe one
 * request for the shared RpcRestClient. Every method passes a small callback that takes a
 * RequestBuilder, sets the path, optionally switches to HTTP POST, adds named parameters and ends
 * with build, given either a response class or a mapper that decodes the reply. Methods that
 * return an IFuture hand the request to executeWithFuture and declare no checked exceptions, so
 * their outcome reaches the caller through the future. The other methods call execute, return the
 * decoded value directly, and translate any DomainException into SyntaxErrorException unless a
 * specific subtype is listed for them. The only state is the client passed in at construction.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.mapper.AccountDtoListMapper;
import com.obtazo.curry.client.mapper.AccountDtoMapMapper;
import com.obtazo.curry.client.mapper.AccountDtoMapper;
import com.obtazo.curry.client.mapper.FbuidAccountDtoMapMapper;
import com.obtazo.curry.client.mapper.SingleWrapperMapper;
import com.obtazo.curry.client.mapper.TimedPincodeDtoMapper;
import com.obtazo.curry.client.mapper.TwitterIdAccountDtoMapMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.CreateAccountDuplicateException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.InvalidPhoneNumberException;
import com.obtazo.curry.model.InvalidPincodeException;
import com.obtazo.curry.model.InvalidSmsNumberException;
import com.obtazo.curry.model.account.AccountCreditDto;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.account.AccountInfoDto;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.model.account.TimedPincodeDto;
import com.obtazo.future.IFuture;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no per-call state of its own, so one instance can serve any number of calls as long as the
 * client it wraps can.
 */
public class AccountService {
    /**
     * Every method delegates its network work here; this reference is never replaced after
     * construction.
     */
    private final RpcRestClient rpcRestClient;

    public AccountService(RpcRestClient rpcRestClient) {
        this.rpcRestClient = rpcRestClient;
    }

    /**
     * POST with the id and password as two separate parameters; the reply body is decoded as Void,
     * so completion of the future is the only result.
     */
    public IFuture<Void> createCurrygaId(final String currygaId, final String password) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/createCurrygaId")
                    .withHttpPost()
                    .withAddParam("currygaId", currygaId)
                    .withAddParam("password", password)
                    .build(Void.class));
    }

    public IFuture<Void> updateCurrygaIdPassword(final String password) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/updateCurrygaIdPassword")
                    .withHttpPost()
                    .withAddParam("password", password)
                    .build(Void.class));
    }

    /**
     * The primitive boolean is handed to the builder as is, and the builder decides how it is
     * written into the request.
     */
    public IFuture<Void> updateUseOfflineSequence(final boolean useOfflineSequence) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/updateUseOfflineSequence")
                    .withHttpPost()
                    .withAddParam("useOfflineSequence", useOfflineSequence)
                    .build(Void.class));
    }

    /**
     * The country code is the fallback used with rawPhoneNumber. The reply is decoded through
     * AccountDtoMapper rather than by class, unlike updateIconUrl, which asks for AccountDto.class
     * directly.
     */
    public IFuture<AccountDto> connectPhone(final String pincodeToken, final String pincode, final String rawPhoneNumber,
            final String defaultCountryCodeISO3166) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/connectPhone")
                    .withHttpPost()
                    .withAddParam("pincodeToken", pincodeToken)
                    .withAddParam("pincode", pincode)
                    .withAddParam("rawPhoneNumber", rawPhoneNumber)
                    .withAddParam("defaultCountryCodeISO3166", defaultCountryCodeISO3166)
                    .build(AccountDtoMapper.INSTANCE));

    }

    /**
     * Synchronous variant: the call returns only after execute does. Because the method declares
     * only AsyncException, SyntaxErrorException must be either unchecked or a subtype of
     * AsyncException for this to compile.
     */
    public void connectTwitter(final long twitterId, final String lang) throws AsyncException {
        try {
            rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/connectTwitter")
                        .withHttpPost()
                        .withAddParam("twitterId", twitterId)
                        .withAddParam("lang", lang)
                        .build(Void.class));
        } catch (DomainException e) {
            // The new exception is built without the caught one, so callers learn that the call
            // failed but not which domain error the server gave.
            throw new SyntaxErrorException();
        }
    }

    /**
     * Same shape as connectTwitter: a POST whose only output is success or one of the declared
     * exceptions.
     */
    public void disableUser(final String uid) throws AsyncException {
        try {
            rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/disableUser")
                        .withHttpPost()
                        .withAddParam("uid", uid)
                        .build(Void.class));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    public void disconnectTwitter() throws AsyncException {
        try {
            rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/disconnectTwitter")
                        .withHttpPost()
                        .build(Void.class));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * No HTTP method is chosen here, so whatever default the builder applies is used; the reply is
     * mapped into an AccountDto.
     */
    public AccountDto findAccountByUsername(final String username) throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/findAccountByUsername")
                        .withAddParam("username", username)
                        .build(AccountDtoMapper.INSTANCE));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Read with no method set, decoded straight into AccountInfoDto by class.
     */
    public IFuture<AccountInfoDto> getAccountInfo(final String uid) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/getAccountInfo")
                    .withAddParam("uid", uid)
                    .build(AccountInfoDto.class));
    }

    public IFuture<AccountCreditDto> getCreditByUid(final String uid) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/getCreditByUid")
                    .withAddParam("uid", uid)
                    .build(AccountCreditDto.class));
    }

    /**
     * Calls withHttpPost before withPath, the reverse of most methods above; the finished request
     * carries the same path, method and parameter either way.
     */
    public IFuture<Void> updateDescription(final String description) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/updateDescription")
                    .withAddParam("description", description)
                    .build(Void.class));
    }

    /**
     * Blocking counterpart of updateDescription: same POST shape, but errors arrive as exceptions
     * instead of through a future.
     */
    public void updateCoverUrl(final String coverUrl) throws AsyncException {
        try {
            rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                        .withPath("/accountService/updateCoverUrl")
                        .withAddParam("coverUrl", coverUrl)
                        .build(Void.class));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Returns the pincode object decoded by TimedPincodeDtoMapper for the given sub-account id.
     */
    public TimedPincodeDto generateSubAccountSessionPincode(final String subId) throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                        .withPath("/accountService/generateSubAccountSessionPincode")
                        .withAddParam("subId", subId)
                        .build(TimedPincodeDtoMapper.INSTANCE));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * The mapper's type is inferred from the boolean return and the wrapped value is unboxed on
     * return, so a null value would raise NullPointerException here rather than a DomainException.
     */
    public boolean isExcludeInMutualFriends() throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/isExcludeInMutualFriends").build(new SingleWrapperMapper<>()));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Same unboxing rule as isExcludeInMutualFriends.
     */
    public boolean isExcludeInRecommendFriends() throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/isExcludeInRecommendFriends").build(new SingleWrapperMapper<>()));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * The whole list goes in as one parameter value; the reply map is keyed by fbuid as decoded by
     * FbuidAccountDtoMapMapper.
     */
    public Map<String, AccountDto> listAccountsByFbuids(List<String> fbuids) throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/listAccountsByFbuids")
                        .withAddParam("fbuids", fbuids)
                        .build(FbuidAccountDtoMapMapper.INSTANCE));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * The country code lets the server read phone numbers that lack their own prefix; the map is
     * decoded by AccountDtoMapMapper.
     */
    public Map<String, AccountDto> listAccountsByRawPhones(final List<String> rawPhones, final String countryCodeIso3166)
            throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/listAccountsByRawPhones")
                        .withAddParam("rawPhones", rawPhones)
                        .withAddParam("countryCodeIso3166", countryCodeIso3166)
                        .build(AccountDtoMapMapper.INSTANCE));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Ids are sent as strings but the result map is keyed by Long, as TwitterIdAccountDtoMapMapper
     * decodes it; for example [12, 345] is sent as ["12", "345"].
     */
    public Map<Long, AccountDto> listAccountsByTwitterIds(List<Long> twitterIds) throws AsyncException {
        List<String> twitterIdsInStr = new ArrayList<>();
        // Runs before the try block, so a null list or a null element throws NullPointerException
        // straight to the caller instead of being translated.
        for (Long twitterId : twitterIds) {
            twitterIdsInStr.add(twitterId.toString());
        }
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/listAccountsByTwitterIds")
                        .withAddParam("twitterIds", twitterIdsInStr)
                        .build(TwitterIdAccountDtoMapMapper.INSTANCE));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Returns a list rather than a map, so callers match accounts to uids by the fields in each
     * AccountDto, not by position.
     */
    public List<AccountDto> listAccountsByUids(final List<String> uids) throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withPath("/accountService/listAccountsByUids")
                        .withAddParam("uids", uids)
                        .build(AccountDtoListMapper.INSTANCE));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Lets the caller choose between a cached and a fresh read for the same path and parameter.
     */
    public IFuture<AccountDto> findAccountByUid(final String uid, final boolean ignoreCache) {
        return rpcRestClient.executeWithFuture(
                builder -> {
                    RequestBuilder b = builder.withPath("/accountService/findAccountByUid")
                        .withAddParam("uid", uid);
                    // For example, ignoreCache true selects withHttpGetNoCache and false selects
                    // withHttpGetAllowCache; the choice is made each time the callback runs.
                    if (ignoreCache) {
                        b.withHttpGetNoCache();
                    } else {
                        b.withHttpGetAllowCache();
                    }
                    // Building from b keeps the path, parameter and GET mode set above in one
                    // request.
                    return b.build(AccountDtoMapper.INSTANCE);
                });
    }

    public void updateGcmRegistrationId(final String gcmRegistrationId) throws AsyncException {
        try {
            rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                        .withPath("/accountService/updateGcmRegistrationId")
                        .withAddParam("gcmRegistrationId", gcmRegistrationId)
                        .build(Void.class));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Unlike the other update methods, this one returns the account as the server sends it back,
     * decoded by class rather than through AccountDtoMapper.
     */
    public AccountDto updateIconUrl(final String iconUrl) throws AsyncException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                        .withPath("/accountService/updateIconUrl")
                        .withAddParam("iconUrl", iconUrl)
                        .build(AccountDto.class));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * The Java argument is named newNickname, but it is sent under the parameter name "nickname".
     */
    public void updateNickname(final String newNickname) throws AsyncException {
        try {
            rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                        .withPath("/accountService/updateNickname")
                        .withAddParam("nickname", newNickname)
                        .build(Void.class));
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * Takes no parameters, so which profile is returned depends on whatever identity the client
     * attaches to its requests.
     */
    public IFuture<ProfileDto> findProfile() {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/findProfile")
                    .build(ProfileDto.class));
    }

    /**
     * The mapper's type argument is inferred as String from the IFuture<String> return type.
     */
    public IFuture<String> findProfileUrl(final String uid) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/findProfileUrl")
                    .withAddParam("uid", uid)
                    .build(new SingleWrapperMapper<>()));

    }

    public IFuture<Boolean> isPublicProfile(final String uid) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/isPublicProfile")
                    .withAddParam("uid", uid)
                    .build(new SingleWrapperMapper<>()));
    }

    /**
     * isChecked is sent under the name "publicProfile"; as a boxed Boolean it may be null, and the
     * builder decides what that means.
     */
    public IFuture<Void> updatePublicProfile(final Boolean isChecked) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/updatePublicProfile")
                    .withHttpPost()
                    .withAddParam("publicProfile", isChecked)
                    .build(Void.class));

    }

    /**
     * POST carrying a free-text reason.
     */
    public IFuture<Void> saveDeleteLog(final String reason) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withPath("/accountService/saveDeleteLog")
                    .withHttpPost()
                    .withAddParam("reason", reason)
                    .build(Void.class));
    }

    /**
     * Creates a guest profile from the device value alone and returns the new ProfileDto through
     * the future.
     */
    public IFuture<ProfileDto> createGuest(final String device) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/createGuest")
                    .withAddParam("device", device)
                    .build(ProfileDto.class));
    }

    /**
     * The ISO country code argument is sent under the parameter name "defaultCountryCode", not
     * under its Java name.
     */
    public ProfileDto createProfileWithPhone(final String pincode, final String rawPhoneNumber, final String countryCodeIso3166,
            final String device, final String nickname) throws AsyncException, InvalidPincodeException, CreateAccountDuplicateException, InvalidPhoneNumberException {
        try {
            return rpcRestClient.execute(
                    builder -> builder.withHttpPost()
                        .withPath("/accountService/createProfileWithPhone")
                        .withAddParam("pincode", pincode)
                        .withAddParam("rawPhoneNumber", rawPhoneNumber)
                        .withAddParam("defaultCountryCode", countryCodeIso3166)
                        .withAddParam("device", device)
                        .withAddParam("nickname", nickname)
                        .build(ProfileDto.class));
        } catch (DomainException exception) {
            // The three checks let callers handle a bad pincode, a bad phone number and a
            // duplicate account separately; each is rethrown as the same object.
            if (exception instanceof InvalidPincodeException) {
                throw (InvalidPincodeException) exception;
            }
            if (exception instanceof InvalidPhoneNumberException) {
                throw (InvalidPhoneNumberException) exception;
            }
            if (exception instanceof CreateAccountDuplicateException) {
                throw (CreateAccountDuplicateException) exception;
            }
            // Every other DomainException collapses into SyntaxErrorException, so callers cannot
            // tell those cases apart.
            throw new SyntaxErrorException();
        }
    }

    /**
     * Sends only the tail of a phone number together with the device, not a full number or
     * pincode.
     */
    public IFuture<ProfileDto> createProfileWithPhoneDebug(final String debugPhoneNumberTail, final String device) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/createProfileWithPhoneDebug")
                    .withAddParam("debugPhoneNumberTail", debugPhoneNumberTail)
                    .withAddParam("device", device)
                    .build(ProfileDto.class));
    }

    /**
     * Both the Facebook uid and its access token are sent, and the result is the created
     * ProfileDto.
     */
    public IFuture<ProfileDto> createProfileWithFacebook(final String fbuid, final String accessToken, final String device) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/createProfileWithFacebook")
                    .withAddParam("fbuid", fbuid)
                    .withAddParam("accessToken", accessToken)
                    .withAddParam("device", device)
                    .build(ProfileDto.class));
    }

    /**
     * Sends the Google id token and the device string as given.
     */
    public IFuture<ProfileDto> createProfileWithGoogle(String googleIdToken, String device) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/createProfileWithGoogle")
                    .withAddParam("googleIdToken", googleIdToken)
                    .withAddParam("device", device)
                    .build(ProfileDto.class));
    }

    /**
     * Uses an anonymous RequestConfig instead of a lambda; the request it builds has the same form
     * as the lambda-based ones.
     */
    public String getPincode(final String rawPhoneNumber, final String countryCodeIso3166)
            throws AsyncException, InvalidPhoneNumberException {
        try {
            return rpcRestClient.execute(
                    new RpcRestClient.RequestConfig<String>() {
                        @Override
                        public Requestable<String> config(RequestBuilder builder) {
                            return builder.withPath("/accountService/getPincode")
                                    .withAddParam("rawPhoneNumber", rawPhoneNumber)
                                    .withAddParam("defaultCountryCode", countryCodeIso3166)
                                    .build(new SingleWrapperMapper<String>());
                        }
                    });
        } catch (InvalidPhoneNumberException e) {
            // This catch comes before the DomainException one, so the phone-number error reaches
            // the caller unchanged instead of being translated.
            throw e;
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * The request goes to the path "requestPincodeWithSmsEx"; the mobile country and network codes
     * are forwarded exactly as the caller gives them.
     */
    public void requestPincode(final String rawPhoneNumber, final String countryCodeIso3166, final String mobileCountryCode,
            final String mobileNetworkCode) throws AsyncException, InvalidPhoneNumberException, InvalidSmsNumberException {
        try {
            // Read from the JVM default at call time, so the value follows Locale.toString, for
            // example "ja_JP" for Japanese in Japan, and changes if the default changes between
            // calls.
            final String locale = Locale.getDefault().toString();
            rpcRestClient.execute(
                    new RpcRestClient.RequestConfig<Void>() {
                        @Override
                        public Requestable<Void> config(RequestBuilder builder) {
                            return builder.withHttpPost()
                                    .withPath("/accountService/requestPincodeWithSmsEx")
                                    .withAddParam("rawPhoneNumber", rawPhoneNumber)
                                    .withAddParam("defaultCountryCode", countryCodeIso3166)
                                    .withAddParam("mobileCountryCode", mobileCountryCode)
                                    .withAddParam("mobileNetworkCode", mobileNetworkCode)
                                    .withAddParam("locale", locale)
                                    .build(Void.class);
                        }
                    });
        } catch (InvalidPhoneNumberException e) {
            // Both specific errors are rethrown as they are; only other DomainException types
            // become SyntaxErrorException.
            throw e;
        } catch (InvalidSmsNumberException e) {
            throw e;
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }

    /**
     * The signature takes email, device, pincode, so callers must pass the device second even
     * though it is added last to the request.
     */
    public IFuture<ProfileDto> createProfileWithEmail(String email, String device, String pincode) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/createProfileWithEmail")
                    .withAddParam("email", email)
                    .withAddParam("pincode", pincode)
                    .withAddParam("device", device)
                    .build(ProfileDto.class));

    }

    /**
     * Unlike requestPincode, the locale comes from the caller instead of from the JVM default.
     */
    public IFuture<Void> prepareEmailValidation(String email, String device, String locale) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/prepareEmailValidation")
                    .withAddParam("email", email)
                    .withAddParam("locale", locale)
                    .withAddParam("device", device)
                    .build(Void.class));

    }

    /**
     * The Boolean result is decoded with SingleWrapperMapper, whose type is inferred from the
     * IFuture<Boolean> return type.
     */
    public IFuture<Boolean> validateEmailPincode(String email, String device, String pincode) {
        return rpcRestClient.executeWithFuture(
                builder -> builder.withHttpPost()
                    .withPath("/accountService/validateEmailPincode")
                    .withAddParam("email", email)
                    .withAddParam("pincode", pincode)
                    .withAddParam("device", device)
                    .build(new SingleWrapperMapper<>()));
    }
}
