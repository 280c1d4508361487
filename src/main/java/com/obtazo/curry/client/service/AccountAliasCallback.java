/*
 * Wraps a ForumService and an AccountAliasKey as a Function. Applying it hands the key and the
 * input, cast to AccountAliasDto, to the service's _lambda$getAccountAlias$184 and returns
 * whatever that call returns.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.future.Function;

final class AccountAliasCallback implements Function
{
    private final ForumService service;
    private final AccountAliasKey key;

    private AccountAliasCallback( ForumService service, AccountAliasKey key )
    {
        this.service = service;
        this.key = key;
    }

    public static Function lambdaFactory$(ForumService service, AccountAliasKey key)
    {
        return new AccountAliasCallback(service, key);
    }

    @Override
    public Object apply(Object obj) throws Exception
    {
        // A null input passes the cast unchanged, but a non-null input of any other type throws
        // ClassCastException before the service is reached.
        return service._lambda$getAccountAlias$184(key, (AccountAliasDto)obj);
    }
}
