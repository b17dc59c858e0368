package com.tallevex.infra.security;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.vote.AffirmativeBased;
import org.springframework.security.vote.RoleVoter;

/**
 * Concede o acesso quando o usuário tem um dos papéis exigidos pela URL.
 */
public class PortoAccessDecisionManager extends AffirmativeBased {

    /**
     * The only voter is RoleVoter, which votes only on ROLE_-prefixed attributes. If every voter
     * abstains, AffirmativeBased denies by default.
     */
    public PortoAccessDecisionManager() {
        List voters = new ArrayList(1);
        voters.add(new RoleVoter());
        setDecisionVoters(voters);
    }
}
