/*
 * Lombok bean carrying separate health flags for business transactions and logs.
 */
package com.appdynamics.analytics.agent.sync;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class AgentHealth {
    private boolean bizTxnsHealthy;
    private boolean logsHealthy;
}
