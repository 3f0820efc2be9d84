/*
 * Runs a blocking accept loop on the given server socket, where each accepted client only signals
 * another launch. For each client a ReopenAppJob is scheduled and the reader and client socket are
 * closed without reading anything from the stream. The loop ends once the server socket is found
 * closed at the top of an iteration, and IOExceptions from accept, including the SocketException
 * thrown when the socket closes during a blocking accept, are logged to the application's error
 * log before the socket is checked again.
 */
package com.taldelin.dralevia.ui.application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Listens for connections from another application instance.
 */   
class SingleInstanceListener implements Runnable{
    private DraleviaRecipeOrganizerApplication application;
    private final ServerSocket socket;
    private final ApplicationWorkbenchAdvisor advisor;
    
    SingleInstanceListener(DraleviaRecipeOrganizerApplication application,
    		ServerSocket socket,	ApplicationWorkbenchAdvisor advisor){
        this.application = application;
        this.socket = socket;
        this.advisor = advisor;
    }
    
    public void run()
    {
        boolean stop = false;
        
        while (!stop){
            if (socket.isClosed())
            {
                stop = true;
                continue;
            }
            try
            {
                Socket client = socket.accept();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));                                            
                
                ReopenAppJob job = new ReopenAppJob( this, "Reopening the app...", advisor );
                job.schedule();
                reader.close();                
                client.close();
            } catch (IOException e)
            {
                //the error is logged; the loop ends once the socket is closed.
                stop = false;
                Status status = new Status( IStatus.ERROR, "com.taldelin.dralevia.ui", 
                		e.getMessage(), e );
                DraleviaRecipeOrganizerApplication.errorLog.log( status );
            }
        }
    }
}
