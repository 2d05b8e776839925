%------------------------------------------------------------------------------
% A small problem of this project in the place of the library problem that
% atp.DCTP's main proves: if every p is a q and something is a p, something
% is a q.
%------------------------------------------------------------------------------
fof(syllogism,conjecture,
    ( ( ! [X] : ( p(X) => q(X) )
      & ? [Y] : p(Y) )
   => ? [Z] : q(Z) ) ).
